/*
 * Computes screen-percent and pixel geometry for the member views of a call layout, and reports
 * the current screen orientation. The member count sets the cell width percent, and the cell
 * height percent is scaled so that each cell comes out square in pixels. get9GridStyleXY places a
 * cell in percent, and get9GridUserPicMarginsData turns that place plus the cell size into pixel
 * edges. Every method is static and keeps no state, so each call reads the screen size from the
 * runtime singleton again.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class WebRtcUIUtil {
    private static final String TAG = "WebRtcUIUtil";

    /**
     * Returned by getCurScreenDirection. It returns -1 when the orientation is neither of these.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;// 横
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;// 竖

    /**
     * Returns {perW, perH} in screen percent. Since perH = perW*wPix/hPix, perH% of the height has
     * the same pixel length as perW% of the width. Example: on 1080x1920 with 4 members, perW is
     * 50 and perH is 50*1080/1920 = 28 after truncation.
     */
    public  static  int[] getPercentWideAndHegitByMembersAndScreen(int userCounts) {
        int perW = 0;
        int perH = 0;
        int wPix = com.lornevo.runtime.Runtime.getInstance().getDeviceWidePix();
        int hPix = com.lornevo.runtime.Runtime.getInstance().getDeviceHeightPix();
        if (userCounts > 4) {
            perW = 33;
        } else if (userCounts <= 4) {
            perW = 50;
        }
        perH = perW * wPix / hPix;
        return new int[]{perW, perH};
    }

    //宫格时头像view的宽高
    public static int[] get9GridUserPicWHPix(int userCounts){
        int wPix = 0;
        int hPix = 0;
        if (userCounts<=0){
            return new int[]{wPix,hPix};
        }
        wPix = com.lornevo.runtime.Runtime.getInstance().getDeviceWidePix();
        hPix = com.lornevo.runtime.Runtime.getInstance().getDeviceHeightPix();
        int[] p = getPercentWideAndHegitByMembersAndScreen(userCounts);
        wPix = wPix *p[0]/100;
        hPix = hPix * p[1]/100;
        int[] wh = new int[]{wPix,hPix};

        Log.d(TAG, "get9GridUserPicWHPix() called with: userCounts = [" + userCounts + "] wPix == "+wPix +" hPix == "+hPix);
        return wh;
    }

    //会议桌宫格是头像宽高
    public static int[] get9GridUserPicWHPix(int userCounts, int[] percentageWH){
        int wPix = 0;
        int hPix = 0;
        if (userCounts<=0){
            return new int[]{wPix,hPix};
        }
        wPix = com.lornevo.runtime.Runtime.getInstance().getDeviceWidePix();
        hPix = com.lornevo.runtime.Runtime.getInstance().getDeviceHeightPix();
        wPix = wPix *percentageWH[0]/100;
        hPix = hPix * percentageWH[1]/100;
        int[] wh = new int[]{wPix,hPix};

        Log.d(TAG, "get9GridUserPicWHPix() called with: userCounts = [" + userCounts + "] wPix == "+wPix +" hPix == "+hPix);
        return wh;
    }
    /**
     * Returns cell offsets in screen percent. perW is the cell width and perH the
     * cell height. One member is shifted half a cell. Three members put the third centered below
     * the first two. Five to nine fill a 3x3 grid row by row (pos = row*3 + col). An unlisted
     * count or pos gives {0,0}.
     */
    public static int[] get9GridStyleXY(int userCounts, int pos, int perW, int perH){
        int perX = 0, perY = 0;
        switch (userCounts) {
            case 1:
                perX = perW / 2;
                perY = perH / 2;
                break;
            case 2:
                if (pos == 1){
                    perX = perW;
                }else if (pos == 0){
                    perX = 0;
                }
                perY = 0;
                break;
            case 3:
                if (pos == 0){
                    perX = 0;
                    perY = 0;
                }else if (pos == 1){
                    perX = perW;
                    perY = 0;
                }else if (pos == 2){
                    perX = perW / 2;
                    perY = perH;
                }
                break;
            case 4:
                if (pos == 0){
                    perX = 0;
                    perY = 0;
                }else if (pos == 1){
                    perX = perW;
                    perY = 0;
                }else if (pos == 2){
                    perX = 0;
                    perY = perH;
                }else if (pos == 3){
                    perX = perW;
                    perY = perH;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                switch (pos){
                    case 0:
                        perX = 0;
                        perY = 0;
                        break;
                    case 1:
                        perX = perW;
                        perY = 0;
                        break;
                    case 2:
                        perX = perW*2;
                        perY = 0;
                        break;
                    case 3:
                        perX = 0;
                        perY = perH;
                        break;
                    case 4:
                        perX = perW;
                        perY= perH;
                        break;
                    case 5:
                        perX = perW*2;
                        perY = perH;
                        break;
                    case 6:
                        perX = 0;
                        perY = perH*2;
                        break;
                    case 7:
                        perX = perW;
                        perY = perH*2;
                        break;
                    case 8:
                        perX = perW*2;
                        perY = perH*2;
                        break;
                }
        }
        return new int[]{perX,perY};
    }

    /**
     * Returns pixel {left, top, right, bottom}. right and bottom are the far edges measured from
     * the screen origin, not distances from the right or bottom edge. perW and perH must be in the
     * same percent units that getPercentWideAndHegitByMembersAndScreen returns.
     */
    public static int[] get9GridUserPicMarginsData(int userCounts, int pos,  int perW, int perH){
        int wPix = 0;
        int hPix = 0;
        wPix = com.lornevo.runtime.Runtime.getInstance().getDeviceWidePix();
        hPix = com.lornevo.runtime.Runtime.getInstance().getDeviceHeightPix();
        int perx = 0;
        int pery = 0;
        int leftPix = 0;
        int topPix = 0;
        int rightPix = 0;
        int bottomPix = 0;

        int[] ints = get9GridStyleXY(userCounts, pos, perW, perH);
        perx = ints[0];
        pery = ints[1];

        // Each term is truncated on its own, so right minus left equals perW*wPix/100 exactly.
        // Example: on 1080x1920 with 4 members at pos 3 and percents 50/28, the edges are 540,
        // 537, 1080 and 1074.
        leftPix = perx*wPix/100;
        topPix = pery*hPix/100;

        rightPix =  perx*wPix/100 + perW*wPix/100;
        bottomPix = pery*hPix/100 + perH*hPix/100;

        int[] margins = new int[]{leftPix, topPix, rightPix, bottomPix};
        Log.d(TAG, "get9GridUserPicMarginsData: leftPix == "+leftPix + " topPix== "+topPix + "  rightPix == "+rightPix + "  bottomPix == "+bottomPix);
        return margins;
    }

    public static int getCurScreenDirection(){
        Context ctx = com.lornevo.runtime.Runtime.getInstance().getContext();
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            Log.d(TAG, "getCurScreenDirection() landscape");
            return SCREEN_ORIENTATION_LANDSCAPE;
        } else if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            Log.d(TAG, "getCurScreenDirection() portrait");
            return SCREEN_ORIENTATION_PORTRAIT;
        }
        return -1;
    }

    //根据分享view的宽高 计算新的屏幕播放视图的代表每个成员的view的宽高
    public static int[] getScrrenShareRtcUserViewPercenWH(int SW, int SH){
        int wPix = 0;
        int hPix = 0;
        int VW,VH;
        wPix = com.lornevo.runtime.Runtime.getInstance().getDeviceWidePix();
        hPix = com.lornevo.runtime.Runtime.getInstance().getDeviceHeightPix();

        // VW is the share view's width when it is scaled to the full screen height, keeping its
        // aspect ratio.
        VW = hPix*SW/SH; //一个人的情况

        Log.d(TAG, "getScrrenShareRtcUserViewPercenWH() called with: SW = [" + SW + "], SH = [" + SH + "]  VW == "+VW);
        // With positive values, integer division makes this true only when VW < wPix. A VW equal
        // to the screen width takes the else branch.
        if ((VW/wPix) <=0){//宽度小于屏幕宽
            VH = hPix;
        }else {
            // The width is shrunk to wPix*3*SW/(3*SW + 2*SH), and the height follows from the
            // view's aspect ratio. Example: on 1920x1080 with a 1280x720 share, VW is 1920, so
            // this gives VW = 1396 and VH = 785. These become 72% and 72%.
            VW = (wPix*3*SW)/(SW*3+SH*2);
            VH = SH*VW/SW;
        }
        Log.d(TAG, "getScrrenShareRtcUserViewPercenWH: VW == "+VW+ "  VH == "+VH);
        // Example of the first branch: on 1920x1080 with a 1024x768 share, VW is 1440 and VH is
        // 1080. This gives 75% and 100%.
        int PVW = VW*100/wPix;
        int PVH = VH*100/hPix;
        Log.d(TAG, "getScrrenShareRtcUserViewPercenWH: percentW == "+PVW + "  percentH == "+PVH);
        return new int[]{PVW,PVH};
    }

}
