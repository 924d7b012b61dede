/*
 * Callbacks for load success and HTTP 404 failures from the Glide strategy.
 */
package com.lornevo.ui.imageloader;

public interface MyRequestListener {
    boolean onLoadFailed(String errorMsg);

    boolean onResourceReady();
}
