/*
 * Carries an index and an image path as a plain mutable value. getPath returns an empty string
 * instead of null, but toString prints the raw field.
 */
package com.lornevo.view;

public class AddImageEvent {



    private int index;

    private  String path;

    public int getIndex() {
        return index;
    }

    public String getPath() {
        // A path that was never set reads as "", never null.
        if (path ==null){
            return "";
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "AddImageEvent{" +
                "index=" + index +
                ", path='" + path + '\'' +
                '}';
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
