/*
 * Holds the key and file names shared by the app's SharedPreferences storage and gives helpers
 * that open the "lornevoUser" and config files through the Runtime's context. It declares Storage
 * but implements neither of its methods, so each concrete subclass must supply handleCommand and
 * reset. The helpers fetch the file anew on every call, so the Runtime context has to be set
 * before their first use.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharePreferenceStorage implements Storage {
	public static final String SHAREDPREFERENCES_NAME_USER = "lornevoUser";
	/**
	 * Config is not final, so getConfigSharedPreferences opens whatever name this field holds at
	 * the moment of the call.
	 */
	public static String Config = "config";
	public static final String KEY_FIRMDOMAIN = "firmdomain";
	public static final String KEY_ACUCOMSERVER = "acucomserver";
	public static final String KEY_WHOLEDOMAIN = "wholedomain";
	public static final String KEY_ACLDOMAIN = "acldomain";
	public static final String KEY_CHANELID = "chanelid";
	public static final String KEY_LATESTVERSION = "latestversion";
	public static final String KEY_CURVERSION = "curversion";
	public static final String KEY_LAST_VERSION = "last_version";
  public static final String KEY_COOKIESTR = "cookieStr";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_PWD = "password";
	public static final String KEY_CHANGEPWDREASON = "changePwdReason";// 修改密码的原因是什么
	public static final String KEY_ACCOUNTPERM = "accountPerm";//账户权限
	public static final String KEY_CLEARNLOCALDB_ANDSTAYLOGININFO = "clearnLocalDBAndStayLoginInfo";
	public static final String KEY_AFTERAUTOINSTALL_NEEDAUTOLOGIN = "afterAutoInstallNeedAutoLogin";
	public static final String KEY_LATESTCHECKVERSIONTIME = "latestCheckVersionTime"; // 上次获取最新版本信息的时间
	public static final String KEY_HASSYNCEDCOOKIEBYJS = "hasSyncedCookieByJs";
  public static final String KEY_DEVICETOKEN = "deviceToken";
  public static final String KEY_XMPUSHTOKEN = "XMPushToken";
  public static final String KEY_FCMPUSHTOKEN = "FCMPushToken";
  public static final String KEY_LATESTACUTOKEN = "latestAcuToken";
  
  public static final String KEY_ISTESTRUNTIME = "isTestRuntime";//判断当前是否是在测试环境上
	// ////////////////////定位配置
	public static final String KEY_REPORTLOCATION_ON_SU = "week_0";
	/**
	 * Together with week_0 above, the weekday keys run from week_0 to week_6, with 0 for Sunday
	 * through 6 for Saturday as the constant suffixes show.
	 */
	public static final String KEY_REPORTLOCATION_ON_MO = "week_1";
	public static final String KEY_REPORTLOCATION_ON_TU = "week_2";
	public static final String KEY_REPORTLOCATION_ON_WE = "week_3";
	public static final String KEY_REPORTLOCATION_ON_TH = "week_4";
	public static final String KEY_REPORTLOCATION_ON_FR = "week_5";
	public static final String KEY_REPORTLOCATION_ON_SA = "week_6";
	public static final String KEY_REPORTLOCATION_ISALLDAY = "allday";
	public static final String KEY_REPORTLOCATION_BEGINTIME = "begintime";
	public static final String KEY_REPORTLOCATION_ENDTIME = "endtime";

	public static final String KEY_LATESTNOTETIME = "latestNoteTime";
	public static final String KEY_CURRENTNOTETIME = "currentNoteTime";
	public static final String KEY_LASTEVENTTIME = "lastEventTime";
	public static final String KEY_NOTIFISETTING = "notifisetting";
	public static final String KEY_PUSH_CODE = "pushCode";
	public static final String KEY_NEEDCHANGEPWD = "needChangePwd";// 需要强制修改密码
	public static final String KEY_SEARCHHISTORY_LIST = "searchHistoryList";
	public static final String KEY_SEARCHUSERHISTORY_LIST = "searchUserHistoryList";
	public static final String SHAREDPREFERENCES_NAME_SYSCONTANT = "sysContant";
	/**
	 * PreferenceStorage reads and writes this file for sound, vibration and chat font size, and it
	 * is separate from the "lornevoUser" file that the helpers below open.
	 */
	public static final String SHAREDPREFERENCES_NAME_SYSPREFER = "sysprefer";
	public static final String KEY_TOPENTITYDATAS = "topEntityDatas";
	// 全局配置项名称
	static final String KEY_SOUND = "sound";
	/**
	 * KEY_SOUND above is package-private, unlike its neighbours, so only classes in
	 * com.lornevo.storage, such as PreferenceStorage, can use it.
	 */
	public static final String KEY_VIBRATION = "vibration";
	public static final String KEY_DONOTDISTURB = "donotDistrub";
	
	
	/**
	 * 草稿
	 */
	public static final String KEY_RECENT_DRAFTS = "drafts";
	public static final String KEY_RECENT_STICKERS = "recent_stickers";

	/**
	 * PreferenceStorage stores an int from 1 to 3 under this key.
	 */
	public static final String KEY_CHAT_FONT_SIZE = "chatfontsize";

	// 会话的最新时间
	public static final String KEY_RECENT_TOPIC_READTIME = "read_seq";
	
	 public static final String SPKEY_LOCALPATH = "localPath";


	/**
	 * Each call returns a new editor on the "lornevoUser" file; nothing persists until commit or
	 * apply is called on it.
	 */
	public SharedPreferences.Editor getSharedPreferencesForEdit() {
		// This is an instance method while the reading helper below is static, so editing needs a
		// storage object but reading does not.
		return com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(SHAREDPREFERENCES_NAME_USER, Context.MODE_PRIVATE).edit();
	}

	/**
	 * Reads the same "lornevoUser" file the editor above writes.
	 */
	public static SharedPreferences getSharedPreferences() {
		return com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(SHAREDPREFERENCES_NAME_USER, Context.MODE_PRIVATE);
	}
	
	/**
	 * Opens the file named by Config and has no edit helper of its own here, so callers write
	 * through edit() on the returned object.
	 */
	public static SharedPreferences getConfigSharedPreferences() {
		return com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(Config, Context.MODE_PRIVATE);
	}
}
