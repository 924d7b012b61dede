/*
 * Holds process-wide mutable state as public static fields, with no methods. The fields cover
 * broadcast action names, int codes that the comment above them calls keys for those broadcasts,
 * flags, size limits, and cached collections of contacts, groups, stickers and notes. Any class
 * can read or assign these fields directly, so a value written in one place is what every other
 * reader sees next. Each field starts at its initializer or at the Java default of false, 0 or
 * null, and keeps that value until some code assigns it. Nothing in this class resets anything.
 */
package com.lornevo.util;

import android.app.Activity;
import android.location.Location;

import com.lornevo.data.Contact;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.ServicePerDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TopicEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.util.SortedMap;

/**
 * Every field is static, so instances carry no state. The data lives for as long as the class
 * stays loaded in the process.
 */
public class AppBuffer {


	/** 在这里定义广播的Action */
	public static  String  TABBADGE = "tabBadge";
	/**
	 * The action names are public static but not final. They are therefore read at run time rather
	 * than copied into callers, and assigning one changes the action for every sender and receiver
	 * that reads it afterwards.
	 */
	public static  String  SESSIONRECEIVER_ACTION = "sessionReceiver";
	public static  String  SESSIONINFORECEIVER_ACTION = "sessionInfoReceiver";
	public static  String  POST_RECEIVER_ACTION = "postReceiver";
	public static  String  SEARCHTOPICRESULT_RECEIVER_ACTION = "searchTopicResultReceiver";	
	public static  String  COMMONLOGIN_ACTION = "commonLoginReceiver";	
	public static  String  CREATECHATGROUPRECEIVER_ACTION = "createChatGroupReceiver";	
	public static  String  IMAGEPICKERRECEIVER_ACTION = "imagepickerReceiver";	
	public static  String  UERECIVER_ACTION = "UeReceiver";	
	public static  String  NOTERECEIVER_ACTION = "noteReceiver";
	public static  String  FORWARDRECEIVER_ACTION = "forwardReceiver";
	public static  String  TOPICFORWARD_ACTION = "topicForwardReceiver";
	public static  String  HAILSTORMSERVICE_ACTION = "hailStormServiceReceiver";
    public static String LOCATIONCHAT_RECEIVER_ACTION = "locationChatReceiver";
	
	public static  String  PICPAGER_SHOW_RECEIVER_ACTION = "PicShowReceiver";	//点击聊天图片显示放大图的cast
	
	/** 在这里定义以上广播需要用到的Key */
	
	public static final int REFRESH_SESSIONLIST_UNREAD = 0x01;
	/**
	 * These keys are hex literals. For example, FINISH_INDEXTMAINACTIVITY is 0x02 = 2,
	 * CLEARNDB_AND_TURN2LOGINVIEW is 0x0a = 10, and COMMONLOGIN_RESETPWD_SUCCESSED below is 0xaa =
	 * 170.
	 */
	public static final int FINISH_INDEXTMAINACTIVITY = 0x02;
	public static final int FINISH_INDEXTMAINACTIVITY_ANDTUEN2LOGIN = 0x03;
	public static final int USERUPDATEED = 0x05;
	public static final int WALLBOARD_TOPICENTITY_CHANGED = 0x06;
	public static final int REFRESH_ACUMAINACTIVITY_CONNECTSTATE = 0x07;
	public static final int REFRESH_ACUMAINACTIVITY_TIMELINESTATE = 0x08;
	public static final int NOTIFY_ACUMAINACTIVITY_CHECK_IFNEEDCHANGEPWD = 0x09;
	public static final int CLEARNDB_AND_TURN2LOGINVIEW = 0x0a;
	public static final int SERVICE_PER_CHANGED_EVENT = 0x0b;
	public static final int UNREADNUM_CHANGED_EVENT= 0x0c;
	public static final int SERVICE_NUM_CHANGED_EVENT= 0x0d;
	public static final int COMMONLOGIN_RESETPWD_SUCCESSED = 0xaa;
	
	/**
	 * Unlike the other flags in this class, these two start as true.
	 */
	public static boolean enableOffLine = true;
	public static boolean isNeedQuietFromServer = true;
	
	

	/**
	 * These flags start as false. Nothing in this class sets or resets them, so each one holds
	 * whatever value was last assigned to it.
	 */
	public static boolean sessionListChanged = false;
	
	public static boolean createdSessionSucess = false;
	
	public static boolean readedSessionFromLocal = false;

	public static boolean curIsLongClickeEvent = false;

	public static boolean isSDCardExist = false;

	/** 版本信息*/
	public static String appVersionCode = null;
	
	/** 当前定位的country code*/
	public static String curCountryCode =null;

	/**
	 * Has no initializer beyond null, so code that reads it must expect null until something
	 * assigns a topic.
	 */
	public static TopicEntity curViewTopicEntity = null;
	public static boolean isFromNotify = false;  
	public static boolean isGroupInfoChanged = false;
	public static boolean isFromUILogin = false;
	public static boolean isCalledLogin = false;
	
	/** 是否有了读SDCard的权限 */
	public static boolean permReadExternalStorage = true;
	/**
	 * Has no initializer, so photoPath stays null until it is assigned.
	 */
	public static String photoPath;
	
	/** 当前的坐标*/
	public static Location location;
	public static long getAddressTime = 0;

	/** 当前的屏幕宽度*/
	public static int DEVICE_WIDTH = 0;
	/**
	 * DEVICE_WIDTH and DEVICE_HEIGHT stay at 0 until assigned. Any size derived from them before
	 * that point is 0, and integer division by either one would throw ArithmeticException.
	 */
	public static int DEVICE_HEIGHT = 0;
	
	/**
	 * These length limits, along with the sticker and image limits below, all start at 0 and are
	 * not final. They hold no usable limit until something assigns them.
	 */
	public static int MAX_ME_CHATTEXT_LENGTH = 0;
	public static int MAX_ME_CONTACTNAME_LENGTH = 0;
	public static int MAX_HE_CONTACTNAME_LENGTH = 0;
	public static int MAX_HE_LINKTITLE_LENGTH = 0;
	public static int MAX_HE_CHATTEXT_LENGTH = 0;
	public static int MAX_HE_FILENAME_LENGTH = 0;
	public static int MAX_ME_FILENAME_LENGTH = 0;
	public static int MAX_ME_HEADERTITLE_LENGTH = 0;
	public static int MAX_NICKNAME_LENGTH = 0;
	
	public static int STICKER_WIDTH = 0;
	public static int MAX_STICKER_LENGTH = 0;
	public static int MIN_STICKER_LENGTH = 0;
	public static int MAX_TIMELINE_TENAME_LENGTH = 0;
	public static int MAX_ME_VOIP_LENGTH = 0;
	public static int MAX_HE_VOIP_LENGTH = 0;
	public static int MAX_CHAT_IMAGE_WIDTH = 0;
	public static int MIN_CHAT_IMAGE_WIDTH = 0;
	public static int MAX_CHAT_IMAGE_HEIGHT = 0;
	public static int MIN_CHAT_IMAGE_HEIGHT = 0;
	
	/** 对方删除了共享空间，当前打开的也是被删除的那个，需要退出 */
	public final static int CURTE_DELETED_BYOTHER = 0x65;
	/**
	 * 0x64 is 100, and CURTE_DELETED_BYOTHER above is 0x65 = 101.
	 */
	public final static int ADDPARTICIPANTS_TONEW_SUCCESS = 0x64;
	
	
	/** 这里是描述当前选中的人的列表 */
	public static SortedMap<String , Object> selectedMap = new SortedMap<String, Object>();

	/**
	 * Holds the Activity objects themselves, so each one stays reachable for as long as it remains
	 * in the list. Removing it is left to whoever added it.
	 */
	public static List<Activity> ContactStackList = new ArrayList<Activity>();

	/**
	 * These are hex as well: 0x5f = 95 and 0x60 = 96. The matching stop code,
	 * STOP_REALTIME_LOCATION_HB_TIMER further down, is 0x5e = 94.
	 */
	public final static int START_REALTIME_LOCATION_HB_TIMER = 0x5f;
	public final static int REGET_MYTOPIC_READNUMB_AFTERSYNC = 0x60;
	/** 发送批量图片 */
	public final static int MULTI_IMAGE_SEND = 0x62;
	/** 发送成功返回 */
	public final static int SOCKET_SENDTOPIC_SUCCESS_BACK = 0x5d;
	/** 发送失败返回 */
	public final static int SOCKET_SENDTOPIC_FAILED_BACK = 0x5c;
	public final static int TOPIC_SERVERWHOREADCOUNTS_NOTFIX_LOCAL = 0x61;
	/** VOIP需要切换到新的activity，用来处理多个呼入的通知*/
	public final static int VOIP_NEED_SWITCH_2_NEW_BY_CURISCALLER = 0x63;
    /** LOCATION CHAT 实时位置信息*/
    public final static int LOCATIONCHAT_RECEIVED_SHARELOCATIONEVENT = 0xD2;
	/** 更新实时位置通知*/
	public final static int UPDATE_REALTIME_LOCATION_NOTICE_BAR = 0x67;
	
	public static final int USERPROFILE_CREATECHATINCHAT_SUCCESS = 0x68;
	public static final int VOIPCALL_INSTANCE_VIEWSHOW_SUCCESSED = 0x69;
	
	public static final int ADDPARTICIPANTS_SUCCESS = 0x69;
	public static final int CREATENEWCHAT_SUCCESS = 0x67;
	/** 转发的消息成功*/
	public final static int FORWARDTOPIC_SUCCESS = 0x66;
	
	
	
	/** 添加贴纸成功*/
	public static final int STICKERSUIT_ADD_SUCCESS = 0x6a;
	/** 删除贴纸成功*/
	public static final int STICKERSUIT_REMOVE_SUCCESS = 0x6b;
	/** 共享空间管理员发生变化*/
	public static final int TE_ADMINS_CHANGED = 0x6c;
	public static final int TE_PERM_CHANGED = 0x6d;
	/** 用户空间的管理员发生变化*/
	public static final int UE_ADMINS_CHANGED = 0x83;
	public static final int UE_PERM_CHANGED = 0x84;

    /**
     * Like the action names at the top, these strings are not final and are read at run time, so
     * assigning one affects every reader.
     */
    public static String WEBRTC_ACTIVITY_ACTION = "webRTCReceiver";
	/** 进行通知界面的初始化*/
	public static String VOIP_SHOWALERT_ACTION = "showAlertReceiver";
	public static String WEBRTC_SHOWALERT_ACTION = "showWebRtcAlertReceiver";

	public final static int UE_ADDPATIPANS_SUCCESS = 0x82;
	/** 桌面悬浮 VOIP FLOAT SERVICE*/
	public static String WEBRTC_FLOAT_SERVICE_ACTION = "voipFloatServiceReceiver";
	/** WEBRTC 相关的定义, 用来实现不同界面的UI通信*/
	/** 对方取消通话*/
	public static final int WEBRTC_TARGET_CANCELED = 0xdc;
	/**
	 * 0xdd = 221, following WEBRTC_TARGET_CANCELED at 0xdc = 220 just above.
	 */
	public static final int WEBRTC_NEEDCLOSE_BINDACTIVIEY = 0xdd;

	/**
	 * 0xa1 = 161 and 0xa0 = 160, with 0xa2 = 162 and 0xa3 = 163 below. The VOIP counterparts
	 * further down use 0x96 to 0x99, which is 150 to 153.
	 */
	public static final int WEBRTC_NEED_OPENNEW_ALERTACTIVITY = 0xa1;
	public static final int WEBRTC_NEED_CLOSE_ALERTACTIVITY = 0xa0;
	public static final int WEBRTC_NEED_CLOSE_4_CALLER_CANCELED = 0xa2;
	
	public static final int WEBRTC_NEED_CLOSE_4_ANSWERED_ONOTERDEVICE = 0xa3;

	
	public static final int WEBRTC_FLOAT_TARGET_CANCELED = 0xf0;
	/** 需要切换训话界面UI*/
	public static final int WEBRTC_FLOAT_NEED_CHANGED_UI = 0xf1;
	public static final int WEBRTC_FLOAT_NEEDCLOSE_FLOATSERVICE = 0xf2;
	/** 麦克风或者speaker变化的通知*/
	public static final int WEBRTC_NEEDCHANGEVOIPUI = 0xde;
	public static final int WEBRTC_SHOW_OTHERDEVICE_CHANGED_NOTICE = 0xe0;
	/** Speaker需要变化的通知*/
	public static final int WEBRTC_NEEDRESETSPEAKERBYVOIPTYPE = 0xe1;
	public static final int WEBRTC_NEEDRESET_UI_WHEN_AUDIO2VDIEO_FROMLOCAL = 0xe2;
	
	public static final int WEBRTC_NEEDCLOSECURACTIVITY_AND_START_FLOATVIEW = 0xe3;
	
	/** 在切换设备或者本地的视频打开时，需要变化对应的本地input*/
	public static final int WEBRTC_NEEDRESET_UI_WHEN_LOCALVIEOOEPNED = 0xe4;
	/** 更改Android系统的屏幕旋转，需要切换到原先的竖屏状态*/
	public static final int WEBRTC_NEEDRESET_UI_SCREENORIENTATION = 0xe5;
	
	/** 通知关闭WebRTCActivity*/
	public static final int WEBRTC_NEEDCLOSECURACTIVITY = 0xea;
	
	public static final int WEBRTC_HIGHTLIGHT_ACTIVEUSER = 0xe8;
	
	public static final int WEBRTC_REFRESH_USERPIC = 0xe7;
	
	
	public static final int WEBRTC_APP_USER_KICK_OUT = 0xe6;
	public static final int WEBRTC_FLOAT_APP_USER_KICK_OUT = 0xf3;
	
	public static final int WEBRTC_ISCONNECTED = 0xe9;
	
	public static final int WEBRTC_NEEDRESET_VIDEO_UI = 0xdf;
	/** 对应的ICE FAILED*/
	public static final int WEBRTC_ICESTATE_FAILED = 0xed;
	
	
	public static final int WEBRTC_LOCALORREMOTEVIDEOCHANGED = 0xec;
	public static final int WEBRTC_SWAPLOCALANDREMOTEVIDEOUI = 0xeb;

	
	public static final int VOIP_NEED_CLOSE_ALERTACTIVITY = 0x96;
	public static final int VOIP_NEED_OPENNEW_ALERTACTIVITY = 0x97;
	public static final int VOIP_NEED_CLOSE_4_CALLER_CANCELED = 0x98;
	public static final int VOIP_NEED_CLOSE_4_ANSWERYES_ONOTERDEVICE = 0x99;
	
	
	/**
	 * 0x50 to 0x52 are 80 to 82.
	 */
	public static final int WEBRTC_CALLED_REJECTED = 0x50;
	public static final int WEBRTC_CALLED_ANSWERED = 0x51;
	public static final int NEEDCLOSE_RUTIMELOCATION = 0x52;

	
	/**
	 * 0xc8 = 200. TOPIC_MULTI_IMAGE_SEND below is 0x104 = 260.
	 */
	public final static int POST_MULTI_IMAGE_SEND = 0xc8;
	
	public final static int TOPIC_MULTI_IMAGE_SEND = 0x104;
	
	/**
	 * The note codes 0x78 to 0x7b are 120 to 123.
	 */
	public static final int NOTE_DELETE_SUCCESS = 0x78;
	public static final int NOTE_UPDATE_SUCCESS = 0x79;
	public static final int NOTE_INFO_CHANGED = 0x7a;
	public static final int NOTE_DETAIL_NEED_REFRESH_FROMSERVER = 0x7b;
	
	
	/**
	 * 0xbe = 190. The image picker codes below, 0xb4 to 0xb6, are 180 to 182.
	 */
	public static final int SELECTED_USER_CHENGED = 0xbe;
	public static final int PICKED_IMAGE_CHANGED_NEED_REFRESHUI = 0xb4;
	public static final int PICKED_IMAGE_CANCEL = 0xb5;
	public static final int PICKED_IMAGE_SEND = 0xb6;
	
	
	public static final int UNREADMESSAGENo = 0xf4;
	

	public static final int PICPAGER_CLOSE_WITH_GALLERYICON = 0x104;
	


	/** Location Chat 使用到*/
	/** 停止计时器和任务*/
	public static final int STOP_REALTIME_LOCATION_HB_TIMER = 0x5e;

	/**
	 * 0xfa = 250 and 0xfb = 251.
	 */
	public static final int PUSHTHREAD_INTERCEPTED = 0xfa;
	public static final int PUSHTHREAD_FORCE_SYNCTES = 0xfb;

	/**
	 * Starts as false, and nothing in this class changes it.
	 */
	public static boolean isMainActivityAlive = false;	

	public static boolean isFromNotifyNoteDetailBack = false;

	/**
	 * This is the only map here without an initializer, so it is null until assigned. Code that
	 * reads it must check for null before calling anything on it.
	 */
	public static  SortedMap<String, Contact.Node> contactMap;

	/**
	 * Nested three levels deep. Each outer String key leads to a HashMap, whose String keys lead
	 * to a SortedMap from String to ContactUserGroup. A lookup therefore needs two keys before
	 * reaching that map, and HashMap.get can return null at either of the first two levels.
	 */
	public static  HashMap<String, HashMap<String,SortedMap<String,ContactUserGroup>>> addResutlMap = new HashMap<String, HashMap<String,SortedMap<String,ContactUserGroup>>>();

	/**
	 * Both start at 0 and are plain non-final statics that any class can change.
	 */
	public static   long latestNTime = 0L;
	public static  int conntN = 0;
	public static  SortedMap<String,Object> addressList = new SortedMap<String, Object>();
	public static SortedMap<String, StickerCategory> myCategoryList = new SortedMap<String, StickerCategory>();

	public static  List<ServicePerDao> servicePerDaos = new ArrayList<ServicePerDao>();

	public static  HashMap<String, String> stickerDownloadMap = new HashMap<String, String>();
	/**
	 * A boxed Long that starts at 0L. searchInCompanyRelation below is likewise a boxed Integer
	 * that starts at 0.
	 */
	public static  Long textContentClickedTime = 0L;

	public static Integer searchInCompanyRelation = 0;


	public static ArrayList<Activity> appStackList = new ArrayList<Activity>();
	
	public static SortedMap<String, ContactUserGroup> groupMembers = new SortedMap<String, ContactUserGroup>();

	public static SortedMap<String, SimpleUser> groupAdmins = new SortedMap<String, SimpleUser>();
	
	public static String userGroupId ="";
	/**
	 * The paging state of the root contact list that addressList holds, kept with it so that
	 * ContactsListFragment goes on paging from where the cached list ends.
	 */
	public static boolean addressGroupsDone, addressUsersDone, addressIsGetSubUser;
	/**
	 * Unlike addressSubGroups below, this list has no initializer and is null until assigned. The
	 * three paging flags above default to false.
	 */
	public static List<ContactUser> addressAssistants;
	public static SortedMap<String, ContactUserGroup> addressSubGroups = new SortedMap<String, ContactUserGroup>();
	
	/**
	 * Both note caches start empty, and every reader of this class shares the same two instances.
	 */
	public static SortedMap<String,NoteMessage> noteList = new SortedMap<String,NoteMessage>();
	public static SortedMap<String, NoteMessage> timeLineDataList = new SortedMap<String, NoteMessage>();
	
}
