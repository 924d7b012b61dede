/*
 * Passes a conference invitation event to the running service, which shows the conference using
 * the event's session id, timeout, topic entity id and inviter. Nothing happens when no service
 * context is available.
 */
package com.lornevo.util;

import com.lornevo.hailstorm.HailStormService;
import com.lornevo.messagecenter.event.InvitedTCEvent;

/**
 * 说明： 语音会议服务端 增加语音会议后使用
 *
 */

public class TCUtil {
    private static final String TAG = "TCUtil";

    /**
     * 当有新语音会议请求 在当前通话中时
     * 
     * @param config
     */
    public static void dealWithNewVoipWhenCurNotWork(InvitedTCEvent config) {
        LogEx.d(TAG, "dealWithNewVoipWhenCurNotWork() called with: config = [" + config + "]");
        HailStormService service = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
        if (service != null) {
            service.showConference(config.getSid(), config.getTimeout(), config.getTeId(), config.getInviter());
        }
    }

}
