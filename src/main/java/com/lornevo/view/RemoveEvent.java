package com.lornevo.view;

/**
 * Posted when a picked picture at the given index is removed.
 */
public class RemoveEvent {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
