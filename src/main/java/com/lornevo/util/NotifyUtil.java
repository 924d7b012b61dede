/*
 * Holds notification gating checks and text and target helpers. The vibration and sound checks
 * combine Runtime notify data with preferences. The topic and comment checks require a logged-in
 * user plus a DataUtil setting. mergeText truncates and converts emoji, and getTargetActivity
 * chooses which activity to open from the app's top running task.
 */
package com.lornevo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.lornevo.activities.SplashActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.List;

public class NotifyUtil {

    /**
     * Vibration and sound each need the master notify switch on as well as their own setting, in the
     * notify settings and in Settings (the preference "vibration" or "sound", on unless set off).
     */
    public static boolean enableVibration() {
        //震动
        return Runtime.getInstance().getNotifyData().isNotifyOn() && Runtime.getInstance().getNotifyData().isVivrate()
                && !Boolean.FALSE.equals(Runtime.getInstance().getPreference().get("vibration"));
    }

    public static boolean enableSound() {
        //声音
        return Runtime.getInstance().getNotifyData().isNotifyOn() && Runtime.getInstance().getNotifyData().isSound()
                && !Boolean.FALSE.equals(Runtime.getInstance().getPreference().get("sound"));
    }

    public static boolean canNewTopicNotify() {
        if (DataUtil.getLoginer() != null && DataUtil.isSettingAllowNotify()) {
            return true;
        }
        return false;
    }

    public static boolean canCommentNotify(boolean isAtNotify) {
        // isAtNotify is passed straight to the DataUtil comment setting check; the login
        // requirement is the same as for topics.
        if (DataUtil.getLoginer() != null && DataUtil.isSettingAllowCommentNotify(isAtNotify)) {
            return true;
        }
        return false;
    }

    /**
     * 截断文本并处理表情
     *
     * @param objectName
     * @param contentMaxLength
     * @param parser
     * @return
     */
    public static CharSequence mergeText(CharSequence objectName, int contentMaxLength, EmojiParser parser) {

        // subSequence keeps contentMaxLength - 1 characters, so a 15-character name with a limit
        // of 10 becomes 9 characters. A limit of 0 or less disables truncation.
        if (objectName != null && contentMaxLength > 0 && objectName.length() > contentMaxLength) {
            objectName = objectName.subSequence(0, contentMaxLength - 1);
        }

        // Emoji conversion is skipped for null or empty text, which is returned unchanged.
        if (!TextUtils.isEmpty(objectName)) {
            objectName = EmojiUtil.handlerEmojiText(objectName, Runtime.getInstance().getContext());
        }
        return objectName;
    }

    public static Class getTargetActivity(Context context) {
        Class targetRoomClass = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = null;

        if (am != null) {
            // Only the single top-most running task is asked for, and its top activity decides the
            // target.
            taskInfo = am.getRunningTasks(1);
        }

        String activityPackage = taskInfo != null ? taskInfo.get(0).topActivity.getPackageName() : null;
        String activityShortName = taskInfo != null ? taskInfo.get(0).topActivity.getClassName() : null;
        // When this app's own task is on top, the splash screen gives null and any other activity
        // gives AcuMain1Activity. When another app is on top, AcuMain1Activity is chosen either
        // way.
        if (context.getPackageName().equals(activityPackage)) {
            if (!SplashActivity.class.getName().equals(activityShortName)) {
                targetRoomClass = AcuMain1Activity.class;
            } else {
                targetRoomClass = null;
            }
        } else {
            targetRoomClass = AppBuffer.isMainActivityAlive ? AcuMain1Activity.class : AcuMain1Activity.class;
        }

        return targetRoomClass;
    }

}
