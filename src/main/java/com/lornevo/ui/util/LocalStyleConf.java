package com.lornevo.ui.util;

/**
 * HTML templates for showing a local file in a WebView; "localPath" is replaced by the file URL.
 */
public class LocalStyleConf {

    private static final String STYLE_CENTER = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
            + "<body style=\"margin:0;height:100%;display:flex;align-items:center;justify-content:center;background:#000\">"
            + "<img src=\"localPath\" style=\"max-width:100%;max-height:100%\"/></body></html>";

    public static String getStyle_center() {
        return STYLE_CENTER;
    }
}
