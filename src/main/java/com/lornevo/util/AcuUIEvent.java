/*
 * Holds the int ids for UI events and the request codes for screens, each written as a base of 100
 * or 200 plus an offset. Every member is a static final int set from a constant expression. These
 * are compile-time constants, so Java copies each value into every class that reads it, and a
 * class that uses a value must be recompiled when that value changes.
 */
package com.lornevo.util;

/**
 * The sums are worked out by the compiler, so UPLOADCONTACTS_SUCCESS is simply 101. Because the
 * ids are plain ints, the compiler does not check that a handler compares against ids from the
 * right group.
 */
public class AcuUIEvent {

    /**
     * Event ids base on 100
     */
    private static final int BASE_EVENT = 100;

    /**
     * In this first run the offsets go from 1 to 26 in declaration order, so the ids run from 101
     * to 126.
     */
    public static final int UPLOADCONTACTS_SUCCESS = 100 + 1;
    public static final int UPLOADCONTACTS_FAILED = 100 + 2;
    public static final int GETCONTACTS_RELATION_SUCCESS = 100 + 3;
    public static final int GETCONTACTS_RELATION_FAILED = 100 + 4;
    public static final int GETCONTACTS_RELATION_CHECKED = 100 + 5;
    public static final int JOINDEMAIND_RECIEVD = 100 + 6;
    public static final int LEAVEDEMAIND_RECIEVD = 100 + 7;
    public static final int CONTACT_HAD_CHANGED = 100 + 8;
    public static final int CONTACT_UI_REFRESH = 100 + 9;
    public static final int GET_PUBLIC_USERGROUPS_SUCCESS = 100 + 10;
    public static final int GET_PUBLIC_USERGROUPS_FAILED = 100 + 11;
    public static final int SHOW_PASSWORD_DIALOG = 100 + 12;
    public static final int JOIN_USERGROUP_SUCCESSED = 100 + 13;
    public static final int JOIN_USERGROUP_FAILED = 100 + 14;
    public static final int LEAVE_USERGROUP_SUCCESSED = 100 + 15;
    public static final int LEAVE_USERGROUP_FAILED = 100 + 16;
    public static final int GROUP_JOIN_STATE_HADCHANGED = 100 + 17;
    public static final int REFRESH_PUBLIC_USERGROUPS = 100 + 18;
    public static final int LOOKFOR_CHILD_GROUPS = 100 + 19;
    /**
     * The value is 100 + 20 = 120. The name marks it as a request code, even though it sits among
     * the event ids.
     */
    public static final int TURN2_PUBLICGROUPS_REQUESTCODE = 100 + 20;
    public static final int LOAD_GROUPICON_SUCCESSED = 100 + 21;
    public static final int LOAD_GROUPICON_FAILED = 100 + 22;
    public static final int RESEND_FAILED_MSG = 100 + 23;
    /**
     * The three request codes here are 124, 125 and 126.
     */
    public static final int REQUESTCODE_CAMEAR_VEDIO = 100 + 24;
    public static final int REQUESTCODE_CONTACT = 100 + 25;
    public static final int REQUESTCODE_LOCAL_VEDIO =  100 + 26;  
    
    public static final int SHOW_WHOREAD_MSG = 100 + 25;	
    
    /**
     * From here on, the offsets no longer follow declaration order. REQUESTCODE_SESSIONINFO is 132
     * and REQUESTCODE_WALLBOARD is 133.
     */
    public static final int REQUESTCODE_SESSIONINFO = 100 + 32;  
    public static final int REQUESTCODE_WALLBOARD = 100 + 33;  
    public static final int BLOCKUSER_SUCCESSED = 100 + 28;
    public static final int BLOCKUSER_FAILED = 100 + 29;
    public static final int GET_BLOCKLSIT_SUCCESSED = 100 + 26;
    public static final int GET_BLOCKLSIT_FAILED = 100 + 27;
    public static final int CLICKED_UNBLOCK_BTN = 100 + 33;
    public static final int UNBLOCKUSER_SUCCESSED = 100 + 30;
    public static final int UNBLOCKUSER_FAILED = 100 + 31;
    public static final int DELETE_SINGLESESSION_SUCCESSED = 100 + 33;
    public static final int DELETE_SINGLESESSION_FAILED = 100 + 34;
    public static final int LOCATTING_TIMEOVER = 100 + 35;
    public static final int LOCATTING_SUCCESSED = 100 + 36;

    /**
     * The list-view click ids use offsets 66 to 72, giving 166 to 172. That places them above the
     * offsets of 65 and below that surround them.
     */
    public static final int REQUESTCODE_REALTIME_LOCATION = 100 + 66;
    public static final int MIX_LISTVIEW_ITEM_CLICKED_EVENT = 100 + 67;
    public static final int MIX_LISTVIEW_ITEM_LONG_CLICKED_EVENT = 100 + 68;
    public static final int TE_LISTVIEW_ITEM_CLICKED_EVENT = 100 + 69;
    public static final int TE_LISTVIEW_ITEM_LONG_CLICKED_EVENT = 100 + 70;
    public static final int UE_LISTVIEW_ITEM_CLICKED_EVENT = 100 + 71;
    public static final int UE_LISTVIEW_ITEM_LONG_CLICKED_EVENT = 100 + 72;
    
    /**
     * REQUESTCODE_LOCATION is 140, and the two participant request codes below it are 138 and 139.
     */
    public static final int REQUESTCODE_LOCATION = 100 + 40;
    public static final int REQUESTCODE_ADDPAR2SINCHAT = 100 + 38;
    public static final int REQUESTCODE_ADDPAR2FREECHAT = 100 + 39;
    public static final int PUBLICGROUP_DIALOG_ID = 100 + 41;
    public static final int REFRESH_PROGRESS_TV = 100 + 42;
    public static final int UPDATE_SESSION_SUCCESS = 100 + 43;
    public static final int UPDATE_SESSION_FAILED = 100 + 44;
    public static final int SEND_EMOJISTR_TYPE_MSG = 100 + 45;
    public static final int SEND_STICKER_TYPE_MSG = 100 + 46;
    public static final int REQUESTCODE_AUDIO = 100 + 48;
    public static final int DELETE_SENDFAILED_MSG = 100 + 49;
    public static final int FILE_UPDATE_DOWNLOAD_PROGRESS = 100 + 50;
    
    public static final int CLICKED_USERICON_EVENT = 100 + 51;
    public static final int OPEN_USERPROFILE_EVENT = 100 + 52;
    public static final int REFRESHUI4_READCOUNT = 100 + 53;
    public static final int POST_DELETE_CLICKED = 100 + 54;
    public static final int CLICKED_TEXTVIEW_ITEM = 100 + 55;
    public static final int CLICKED_ADDSTICKER_EVENT = 100 + 57;
    public static final int CLICKED_DELETESTICKER_EVENT = 100 + 58;
    public static final int CLICKED_DELETESTICKER_SUCCESS_EVENT = 100 + 59;
    public static final int NEEDJUDGE_UNREADNOTICE = 100 + 60;
    public static final int STICKER_NEEDLOADMORE_EVENT = 100 + 61;
    public static final int OPEN_GROUPNOTE_EVENT = 100 + 63;
    public static final int CLICKED_GRMEMBER_REMOVE_EVENT = 100 + 62;
    /**
     * This id is built on 200 instead of 100, so it equals 205. That puts it next to the keyboard
     * and location ids, which run from 200 to 204 below, rather than in the 100 range.
     */
    public static final int CLICKED_AT_USERNAME_EVENT = 200 + 5;
    public static final int NEED_HIDE_TOTALUNREADLAYOUT_EVENT = 100 + 64;
    public static final int DOWNLOAD_STICKER_EVENT = 100 + 47;
    public static final int REQUESTCODE_CONVERTVIDEO = 100 + 56;
    public static final int REQUESTCODE_LOCATION_ZX = 200 + 3;
    /**
     * The virtual keyboard ids are 200, 201 and 202. The + 0 keeps the base-plus-offset form used
     * everywhere else in this class.
     */
    public static final int VIRTUAL_KEYBOARD_CHANGED = 200 + 0;
    public static final int VIRTUAL_KEYBOARD_SHOWED = 200 + 1;
    public static final int VIRTUAL_KEYBOARD_HIDDEN = 200 + 2;
    public static final int REQUESTCODE_SEARCH_LOCATION = 200 + 4;
    public static final int CLICKED_IMAGEVIEW = 100 + 65;


}
