package com.lornevo.mediascan;

/**
 * @HelperName Code
 * @HelperText 权限与打开摄像机相关Code。
 */

public class Code {
    // 相机
    public static final int REQUEST_CAMERA = 11;
    // 权限
    public static final int REQUEST_PERMISSION = 12;
    // 预览
    public static final int REQUEST_PREVIEW_ACTIVITY = 13;
    // 权限Setting
    public static final int REQUEST_SETTING_APP_DETAILS = 14;

    // 拼图
    public static final int REQUEST_PUZZLE = 15;
    // 拼图选择
    public static final int REQUEST_PUZZLE_SELECTOR = 16;

}
