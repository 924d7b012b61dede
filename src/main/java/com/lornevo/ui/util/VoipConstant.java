/*
 * Shared VoIP keys and codes: extra keys for sessions and incoming conferences, a receiver action,
 * Handler message codes 200 to 202, broadcast type codes 0 to 4 with their tip keys, and
 * conference exit codes from 1000 on. The three numeric ranges do not overlap, so a single int
 * shows which group it came from.
 */
package com.lornevo.ui.util;

public class VoipConstant {
    /*             msg begin          */


     public static String KEY_SESSION_ID = "session_id";
     /**
      * Unlike most constants here, the session keys and the receiver action are not final, so any
      * code can reassign them at runtime.
      */
     public static String KEY_SESSION_CFG = "session_cfg";

    /*         start inner receiver          */
    public static String VOIPRECEIVER_ACTION = "voipReceiver";

    /**
     * Message codes start at 200, which keeps them apart from the broadcast types 0 to 4 and the
     * exit codes 1000 to 1003.
     */
    public static final int MSG_CONFERENCE_EXIT = 200;
    public static final int MSG_INCOMING_RESPONSE = 201;
    public static final int MSG_ENTER_CONFERENCE = 202;


    public static final String CONF_KEY_EXIT_CODE = "conf_key_exit_code";
    public static final String CONF_KEY_NEW_INCOMING_RESPOND = "key_new_incoming_response";
    /**
     * A one-letter string value kept next to CONF_KEY_NEW_INCOMING_RESPOND, whose name matches it.
     */
    public static final String CONF_INCOMING_VALUE_REJECT = "N";


    public static final String KEY_NEW_INCOMING_ID_ = "key_new_incoming_id";
    public static final String KEY_NEW_INCOMING_MSG = "key_new_incoming_msg";
    public static final String KEY_NEW_INCOMING_CFG_OBJ = "key_new_incoming_cfg_obj";


    /**
     * 广播具体内容
     */
    //收到新的会议
    public static final int BROADCAST_NEW_INCOMING_CONFERENCE = 0;
    //会议主持人拒绝
    public static final int BROADCAST_TYPE_CALL_OUT_REJECT = 1;
    //被主持人踢出
    public static final int BROADCAST_TYPE_USER_KICK_OUT = 2;
    /**
     * Notification broadcast type, paired by name with BROADCAST_NOTIFY_KEY_TIPS below.
     */
    public static final int BROADCAST_NOTIFY = 3;
    //发起方取消邀请
    public static final int BROADCAST_CALLER_CANCELED = 4;

    /**
     * Each tip key is named after one of broadcast types 1 to 4; type 0, the new incoming
     * conference, has no tip key here.
     */
    public static final String BROADCAST_TYPE_CALL_OUT_REJECT_KEY_TIPS = "call_out_reject_key_tips";
    public static final String BROADCAST_TYPE_USER_KICK_OUT_KEY_TIPS = "user_kick_out_key_tips";
    public static final String BROADCAST_NOTIFY_KEY_TIPS = "notify_tips";
    public static final String BROADCAST_CALLER_CANCELED_KEY_TIPS = "caller_canceled_key_tips";


    /**
     * 会议退出码
     */
    public static final int CONF_EXIT_CODE_ACCEPT_INCOMING = 1000;
    /**
     * Exit codes run on from 1000 in steps of one; a new code should take the next free value so
     * it stays distinct.
     */
    public static final int CONF_EXTI_CODE_MYSELF_HANG_UP = 1001;
    public static final int CONF_EXIT_CODE_REMOTE_HANG_UP = 1002;
    public static final int CONF_EXIT_CODE_USER_REJECT_ANSWERING_CALL = 1003;


}
