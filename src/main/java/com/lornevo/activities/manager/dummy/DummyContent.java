package com.lornevo.activities.manager.dummy;

/**
 * The item type that StickerFragment's list hands to its interaction listener.
 */
public class DummyContent {

    public static class DummyItem {
        public final String id;
        public final String content;

        public DummyItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
