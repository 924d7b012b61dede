package com.lornevo.ui.util;

/**
 * Told by SearchActionView when its search text becomes empty.
 */
public interface SearchActionListener {
    void onTextClearn();
}
