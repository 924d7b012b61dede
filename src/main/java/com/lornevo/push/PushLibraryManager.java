/*
 * Lazily created singleton for push access, where the shown methods do no work: getToken returns
 * null and the clear and init methods have empty bodies.
 */
package com.lornevo.push;

import android.content.Context;

/**
 * 推送统一管理类
 */
public class PushLibraryManager {
    private PushLibraryManager() {
    }

    private static PushLibraryManager mPushLibraryManager;

    // 推送单例初始化
    public static PushLibraryManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (mPushLibraryManager == null) {
            synchronized (PushLibraryManager.class) {
                if (mPushLibraryManager == null) {
                    mPushLibraryManager = new PushLibraryManager();
                }
            }
        }
        return mPushLibraryManager;
    }

    /**
     * 清除不需要的通知栏消息
     * 
     * @param context
     */
    public void clearNotify(Context context) {
        
    }

    /**
     * 获取推送token
     * 
     * @param context
     * @return
     */
    public String getToken(Context context) {
        // Callers get null for every context, so they must handle a missing token.
        return null;
    }

    /**
     * 初始化可用的推送
     * 
     * @param context
     */
    public void initOtherPush(Context context) {
    }
}
