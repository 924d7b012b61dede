/*
 * Classifies a packed RGB int as near black or near white by reducing it to a grey level from 0 to
 * 255 and comparing it with fixed cutoffs of 50 and 200.
 */
package com.lornevo.mediascan;

public class ColorUtils {

    /**
     * 是否是黑色
     */
    public static boolean isBlackColor(int color) {

        boolean result = false;

        int tColor = toGrey(color);

        if (tColor < 50) {
            result = true;
        }

        return result;

    }

    /**
     * 是否接近白色
     */
    public static boolean isWhiteColor(int color) {

        boolean result = false;

        int tColor = toGrey(color);

        if (tColor > 200) {
            result = true;
        }

        return result;

    }

    /**
     * 转成灰度
     */
    public static int toGrey(int rgb) {
        int blue = rgb & 0x000000FF;
        int green = (rgb & 0x0000FF00) >> 8;
        int red = (rgb & 0x00FF0000) >> 16;
        // The weights sum to 128, so the shift by 7 divides by 128 and alpha is ignored: white
        // gives 255*128>>7 = 255.
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }

}
