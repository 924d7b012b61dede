/*
 * Holds one process-wide object with the client's session, connection, selection and cache state,
 * plus the integer error codes its modules report. Callers reach it through getInstance and use
 * plain accessors; most collections are handed out as the live objects, so callers change shared
 * maps, sets and lists in place. Values such as sid, userId, server and the TCP host, port and
 * heartbeat are stored by setters and read back unchanged. reset(boolean) clears the per-session
 * collections. Codes built from an offset constant follow the pattern 20000 + module offset +
 * step.
 */
package com.lornevo.runtime;

import android.content.Context;

import com.lornevo.data.AcuVersion;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DraftData;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.NotifyData;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopEntity;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.image.ImageInfo;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.util.SortedTopicMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.cookie.Cookie;
import org.util.ArraySet;
import org.util.MonitorSortedMap;
import org.util.SortedMap;

/**
 * Singleton: the private constructor and the static instance give one object per class loader, and
 * its non-static fields are state shared by every caller of getInstance.
 */
public class Runtime{
	
	/**
	 * Built eagerly when the class loads, so getInstance normally returns this object without
	 * constructing one.
	 */
	private static Runtime instance = new Runtime();
	private String sid;
	private String userId;
	
	private String server;
	private String resServer;
	private String redirectCode;
	private String tcpHost;
	private int tcpPort;
	private String tcpEndb;
	private long tcpHbt;
	private String tcpChanelId;
	private String aesKey;
	private String channelId;
	private boolean isClickDone;
	public boolean isClickDone() {
		return isClickDone;
	}

	public void setClickDone(boolean isClickDone) {
		this.isClickDone = isClickDone;
	}

	/**
	 * Falls back to a new empty list when the field is null. That fallback is not stored, so items
	 * added to it are lost. Otherwise the live field is returned, and edits by callers change
	 * shared state.
	 */
	public ArrayList<ContactUserGroup> getSelectionList() {
		return (selectionList==null?new ArrayList<ContactUserGroup>():selectionList);
	}

	/**
	 * Same null fallback as getSelectionList, for the id list kept beside it. Nothing in this
	 * class keeps the group list and the id list in step, so a caller that adds a group must add
	 * its id as well.
	 */
	public ArrayList<String> getSelectionIdList() {
		return (selectionListId==null?new ArrayList<String>():selectionListId);
	}

	private ArrayList<ContactUserGroup> selectionList = new ArrayList<>();
	private ArrayList<String> selectionListId = new ArrayList<>();
	private String acldomain;
	private String deviceToken;
	private String deviceInfo;
	private AcuVersion acuVersion;
	private Context context;
	private long lastEventTime = 0;
	/**
	 * Set to a MonitorSortedMap in the constructor. reset empties it on every call, whatever its
	 * flag.
	 */
	private SortedMap<String, SortedTopicMap<String, Topic>> activeTopicEntitiess;
	private boolean isNatural = false;


	/**
	 * Only a getter exists, so callers add and remove entries on this one map rather than
	 * replacing it.
	 */
	private SortedMap<String, Topic> sendingTopic = new SortedMap<>();
	private SortedTopicMap<String, Topic> multiSelectSendingTopic = new SortedTopicMap<>();
	private boolean isFirstFromUILogin = false;
	/**
	 * Boolean flags keyed by name, for example SYSPREFERENCE_SOUND. A key that was never put gives
	 * null from get, not false, so callers must handle the unboxing.
	 */
	private Map<String, Boolean> preference = new HashMap<>();
	private boolean isTestRuntime = false;

	/**
	 * Declared to return Object although the field is a Context, so callers must cast before using
	 * Context methods.
	 */
	public Object getServiceContext() {
		return serviceContext;
	}

	public void setServiceContext(Context serviceContext) {
		this.serviceContext = serviceContext;
	}

	private Context serviceContext;
	private String lornevoServer;

	public boolean isNeedChangePwd() {
		return needChangePwd;
	}

	public void setNeedChangePwd(boolean needChangePwd) {
		this.needChangePwd = needChangePwd;
	}

	/**
	 * Defaults to false. changePwdReason is stored separately and is not cleared when this flag is
	 * set back to false.
	 */
	private boolean needChangePwd=false;

	public String getChangePwdReason() {
		return changePwdReason;
	}

	public void setChangePwdReason(String changePwdReason) {
		this.changePwdReason = changePwdReason;
	}

	private String changePwdReason;
	private String curLanguage;

	/**
	 * Static, so it is shared independently of the singleton instance, and reset does not touch
	 * it.
	 */
	public static boolean isUseWebViewTC = false;// webview方式打开TC

	/**
	 * Returns the live sorted map of picked ImageInfo entries. It is separate from the string list
	 * behind getImagePickedList and from imagePickedListText, and this class does not keep the
	 * three in step.
	 */
	public SortedMap<String, ImageInfo> getImagePickedLists() {
		return mImagePickedList;
	}

	/**
	 * Live map: callers put and remove location entries directly, and reset leaves it untouched.
	 */
	public HashMap<String, LocationEntity> getLocationEntityHashMap() {
		return mLocationEntityHashMap;
	}

	public boolean isNatural() {
		return isNatural;
	}

	public void setNatural(boolean isNatural) {
		this.isNatural = isNatural;
	}

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	/**
	 * Returns an empty string instead of null, so callers can concatenate or compare without a
	 * null check. setCurrentUser also writes this field.
	 */
	public String getUserId() {
		return userId==null?"":userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Same empty-string fallback as getUserId. getResServer and getLornevoServer have no fallback
	 * and return null until set.
	 */
	public String getServer() {
		return (server==null?"":server);
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getResServer() {
		return resServer;
	}
	public void setResServer(String resServer) {
		this.resServer = resServer;
	}
	public String getTcpHost() {
		return tcpHost;
	}
	public void setTcpHost(String tcpHost) {
		this.tcpHost = tcpHost;
	}
	public String getAesKey() {
		return aesKey;
	}
	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}
	public int getTcpPort() {
		return tcpPort;
	}
	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}
	public String getTcpEndb() {
		return tcpEndb;
	}
	public void setTcpEndb(String tcpEndb) {
		this.tcpEndb = tcpEndb;
	}
	public long getTcpHbt() {
		return tcpHbt;
	}
	public void setTcpHbt(long tcpHbt) {
		this.tcpHbt = tcpHbt;
	}
	/**
	 * Only the reference is swapped by the setter. Holders of the old map keep seeing the old
	 * contents.
	 */
	private SortedMap<String, String> stickerUnZipingMap = new SortedMap<>();
	public SortedMap<String, String> getStickerUnZipingMap() {
		return stickerUnZipingMap;
	}
	public void setStickerUnZipingMap(SortedMap<String, String> stickerUnZipingMap) {
		this.stickerUnZipingMap = stickerUnZipingMap;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getAcldomain() {
		return acldomain;
	}

	/**
	 * Returned and replaced as the live list, with no copy in either direction.
	 */
	private List<Topic> mediaGalleryTopics = new ArrayList<>();

	public List<Topic> getMediaGalleryTopics() {
		return mediaGalleryTopics;
	}

	public void setMediaGalleryTopics(List<Topic> mediaGalleryTopics) {
		this.mediaGalleryTopics = mediaGalleryTopics;
	}

	public void setAcldomain(String acldomain) {
		this.acldomain = acldomain;
	}
	public boolean isFirstFromUILogin() {
		return isFirstFromUILogin;
	}
	public void setFirstFromUILogin(boolean isFirstFromUILogin) {
		this.isFirstFromUILogin = isFirstFromUILogin;
	}
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	private String terminal;
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public AcuVersion getAcuVersion() {
		return acuVersion;
	}

	public void setAcuVersion(AcuVersion acuVersion) {
		this.acuVersion = acuVersion;
	}

	private SortedMap<String,SortedMap<String,StickerSuit>> stickerMap = new SortedMap<>();

	public SortedMap<String, SortedMap<String,StickerSuit>> getStickerMap() {
		return stickerMap;
	}
	public void setStickerMap(SortedMap<String, SortedMap<String,StickerSuit>> stickerMap) {
		this.stickerMap = stickerMap;
	}
	private SortedMap<String, StickerSuit> myStickerSuit = new SortedMap<>();

	public SortedMap<String, StickerSuit> getMyStickerSuit() {
		return myStickerSuit;
	}
	public void setMyStickerSuit(SortedMap<String, StickerSuit> myStickerSuit) {
		this.myStickerSuit = myStickerSuit;
	}
	private SortedTopicMap<String, Topic> mediaGalleryVideoTopics = new SortedTopicMap<>();

	public SortedTopicMap<String, Topic> getMediaGalleryVideoTopics() {
		return mediaGalleryVideoTopics;
	}
	public void setMediaGalleryVideoTopics(SortedTopicMap<String, Topic> mediaGalleryVideoTopics) {
		this.mediaGalleryVideoTopics = mediaGalleryVideoTopics;
	}
	private SortedMap<String, VideoNode> videoNotes = new SortedMap<>();

	public SortedMap<String, VideoNode> getVideoNotes() {
		return videoNotes;
	}
	public void setVideoNotes(SortedMap<String, VideoNode> videoNotes) {
		this.videoNotes = videoNotes;
	}
	private SimpleUser currentUser;
	/**
	 * When no user is set, prints a line to standard output but still returns null, so callers
	 * must check the result themselves.
	 */
	public SimpleUser getCurrentUser() {
		if(currentUser == null)
			System.out.println("aaa getCurrentUser return is Null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return currentUser;
	}
	/**
	 * Also copies the user's id into userId, which keeps getUserId in step. A null argument throws
	 * NullPointerException at that copy, after currentUser has already been set to null.
	 */
	public void setCurrentUser(SimpleUser currentUser) {
		this.currentUser = currentUser;
		this.userId = currentUser.getId();
	}
	/**
	 * The field is a primitive long that starts at 0, so the getter boxes it and never returns
	 * null.
	 */
	public Long getLastEventTime() {
		return lastEventTime;
	}
	/**
	 * Passing null throws NullPointerException when the Long is unboxed into the primitive field.
	 */
	public void setLastEventTime(Long lastEventTime) {
		this.lastEventTime = lastEventTime;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public SortedMap<String, SortedTopicMap<String, Topic>> getActiveTopicEntitiess() {
		return activeTopicEntitiess;
	}

	public void setActiveTopicEntitiess(SortedMap<String, SortedTopicMap<String, Topic>> activeTopicEntitiess) {
		this.activeTopicEntitiess = activeTopicEntitiess;
	}

	/**
	 * Created as a MonitorSortedMap in the constructor. Unlike the other three constructor-built
	 * maps, reset never clears it.
	 */
	private SortedMap<String, SortedMap<Long,TopicReadCount> > activeTesReadCount;
	
	public SortedMap<String, SortedMap<Long, TopicReadCount>> getActiveTesReadCount() {
		return activeTesReadCount;
	}
	public void setActiveTesReadCount(SortedMap<String, SortedMap<Long, TopicReadCount>> activeTesReadCount) {
		this.activeTesReadCount = activeTesReadCount;
	}
	/**
	 * Both maps are MonitorSortedMaps from the constructor. reset(true) empties them in place, so
	 * references taken earlier see the empty maps.
	 */
	private SortedMap<String, TopicEntity> allTopicEntity;
	private SortedMap<String, UrlEntity> allUrlEntity;
	
	public SortedMap<String, TopicEntity> getAllTopicEntity() {
		return allTopicEntity;
	}
	public void setAllTopicEntity(SortedMap<String, TopicEntity> allTopicEntity) {
		this.allTopicEntity = allTopicEntity;
	}
	public SortedMap<String, UrlEntity> getAllUrlEntity() {
		return allUrlEntity;
	}
	public void setAllUrlEntity(SortedMap<String, UrlEntity> allUrlEntity) {
		this.allUrlEntity = allUrlEntity;
	}
	/**
	 * reset leaves both cookie lists as they are. The second list is held independently and is not
	 * derived from this one.
	 */
	private List<Cookie> curCookies;
	public List<Cookie> getCurCookies() {
		return curCookies;
	}
	public void setCurCookies(List<Cookie> curCookies) {
		this.curCookies = curCookies;
	}
	
	private List<Cookie> curCookies2;

	public List<Cookie> getCurCookies2() {
		return curCookies2;
	}

	public void setCurCookies2(List<Cookie> curCookies2) {
		this.curCookies2 = curCookies2;
	}
	/**
	 * A TreeSet keeps the ids sorted and ignores duplicates. reset(true) clears the contents but
	 * keeps the same set object. A set passed to setDoNotDisturbSet replaces it, and reset then
	 * clears that one.
	 */
	private Set<String> doNotDisturbSet = new TreeSet<String>();
	/**
	 * Not cleared by reset, so entries survive both soft and full resets.
	 */
	private SortedMap<String,TopEntity> topDataMap = new SortedMap<>();
	/**
	 * Plain flags with no link to each other. They are written by setIsInTC and setInConnTC near
	 * the end of the class.
	 */
	private boolean mIsInTC;
	private boolean mIsConnTc;
	
	public Set<String> getDoNotDisturbSet() {
		return doNotDisturbSet;
	}
	public void setDoNotDisturbSet(Set<String> doNotDisturbSet) {
		this.doNotDisturbSet = doNotDisturbSet;
	}
	public SortedMap<String,TopEntity> getTopDataMap() {
		return topDataMap;
	}
	public void setTopDataMap(SortedMap<String,TopEntity> topDataMap) {
		this.topDataMap = topDataMap;
	}
	public String getRedirectCode() {
		return redirectCode;
	}
	public void setRedirectCode(String redirectCode) {
		this.redirectCode = redirectCode;
	}
	private VoipConfig voipConfig;
	public VoipConfig getVoipConfig() {
		return voipConfig;
	}
	public void setVoipConfig(VoipConfig voipConfig) {
		this.voipConfig = voipConfig;
	}
	public WebRTCConfig getWebRTCConfig() {
		return webRTCConfig;
	}
	public void setWebRTCConfig(WebRTCConfig webRTCConfig) {
		this.webRTCConfig = webRTCConfig;
	}
	private WebRTCConfig webRTCConfig;
	
	/**
	 * Values are typed as Object, so readers must cast them to whatever type the writer stored.
	 */
	private SortedMap<String, Object> voipStack = new SortedMap<>();
	public SortedMap<String, Object> getVoipStack() {
		return voipStack;
	}
	public void setVoipStack(SortedMap<String, Object> voipStack) {
		this.voipStack = voipStack;
	}
	/**
	 * reset(true) replaces this with a new NotifyData rather than clearing it. Code that held the
	 * old instance keeps its old data.
	 */
	private NotifyData notifyData = new NotifyData();
	
	public NotifyData getNotifyData() {
		return notifyData;
	}
	public void setNotifyData(NotifyData notifyData) {
		this.notifyData = notifyData;
	}
	public SortedMap<String, DraftData> getDraftMap() {
		return draftMap;
	}
	public void setDraftMap(SortedMap<String, DraftData> draftMap) {
		this.draftMap = draftMap;
	}
	/**
	 * reset(true) clears this map in place, so references fetched before the reset see it empty.
	 */
	private SortedMap<String,DraftData> draftMap = new SortedMap<>();
	public String getTcpChanelId() {
		return tcpChanelId;
	}
	public void setTcpChanelId(String tcpChanelId) {
		this.tcpChanelId = tcpChanelId;
	}
	/**
	 * Starts at -1 rather than 0 until the first setLatestRecivedSocketDataTime call.
	 */
	private long latestRecivedSocketDataTime = -1l; //socket 收到的最新时间
	public long getLatestRecivedSocketDataTime() {
		return latestRecivedSocketDataTime;
	}
	public void setLatestRecivedSocketDataTime(long latestRecivedSocketDataTime) {
		this.latestRecivedSocketDataTime = latestRecivedSocketDataTime;
	}
	/**
	 * Only a getter exists, so callers add and remove entries on this one list.
	 */
	private List<String> imagePickedList = new ArrayList<>();

	private SortedMap<String, ImageInfo> mImagePickedList = new SortedMap<>();

	/**
	 * Text keyed by string, kept beside the picked-image list and map. The setter swaps the whole
	 * map.
	 */
	private HashMap<String, String> imagePickedListText = new HashMap<>();

	public List<String> getImagePickedList() {
		return imagePickedList;
	}
	public HashMap<String, String> getImagePickedListText() {
		return imagePickedListText;
	}
	public void setImagePickedListText(HashMap<String, String> imagePickedListText) {
		this.imagePickedListText = imagePickedListText;
	}
	/**
	 * Starts at 0. The setter stores any int without a range check, so negative values are kept as
	 * given.
	 */
	private int postRemainingPicNum = 0;
	public int getPostRemainingPicNum() {
		return postRemainingPicNum;
	}
	public void setPostRemainingPicNum(int postRemainingPicNum) {
		this.postRemainingPicNum = postRemainingPicNum;
	}
	/**
	 * Only a getter exists. Callers fill and empty this map directly, and reset does not touch it.
	 */
	private SortedTopicMap<String,Topic> forwarMap = new SortedTopicMap<>();

	public SortedTopicMap<String, Topic> getForwarMap() {
		return forwarMap;
	}
	/**
	 * Null until set, which means no note detail id is recorded.
	 */
	private  String activeNoteDetailID = null;
	public String getActiveNoteDetailID() {
		return activeNoteDetailID;
	}
	public void setActiveNoteDetailID(String activeNoteDetailID) {
		this.activeNoteDetailID = activeNoteDetailID;
	}

	private boolean isNeedSendAccessData = false;

	public boolean isNeedSendAccessData() {
		return isNeedSendAccessData;
	}

	public void setNeedSendAccessData(boolean needSendAccessData) {
		isNeedSendAccessData = needSendAccessData;
	}

	/**
	 * A boxed Long that stays null until set, unlike tcpHbt, which is a primitive and defaults to
	 * 0.
	 */
	private Long realtimelocationHBt = null;
	public Long getRealtimelocationHBt() {
		return realtimelocationHBt;
	}
	public void setRealtimelocationHBt(Long realtimelocationHBt) {
		this.realtimelocationHBt = realtimelocationHBt;
	}
	private boolean isWebRtcConnetting = false;
	public boolean isWebRtcConnetting() {
		return isWebRtcConnetting;
	}
	public void setWebRtcConnetting(boolean isWebRtcConnetting) {
		this.isWebRtcConnetting = isWebRtcConnetting;
	}
	private boolean isVoipFloatShowning = false;
	public boolean isVoipFloatShowning() {
		return isVoipFloatShowning;
	}
	public void setVoipFloatShowning(boolean isVoipFloatShowning) {
		this.isVoipFloatShowning = isVoipFloatShowning;
	}
	
	private boolean isVoipInFrontService = false;
	public boolean isVoipInFrontService() {
		return isVoipInFrontService;
	}
	public void setVoipInFrontService(boolean isVoipInFrontService) {
		this.isVoipInFrontService = isVoipInFrontService;
	}
	public boolean isFilePreEnable() {
		return filePreEnable;
	}
	public void setFilePreEnable(boolean filePreEnable) {
		this.filePreEnable = filePreEnable;
	}
	public Set<String> getFilePreSuffixs() {
		return filePreSuffixs;
	}
	public void setFilePreSuffixs(Set<String> filePreSuffixs) {
		this.filePreSuffixs = filePreSuffixs;
	}


	/**
	 * Ends the current session state. With clear false, only the active topic entities and
	 * isNatural are reset. With clear true, the sid, current user, topic and URL entity maps,
	 * do-not-disturb set, drafts and notify data are dropped as well.
	 */
	public void reset(boolean clear){

		// Runs on every call, so even a soft reset empties the active topic entities. The map
		// object itself is kept, and a null field here would throw NullPointerException.
		this.activeTopicEntitiess.clear();

		// Collections in this block are cleared in place, while notifyData gets a fresh object.
		// Fields outside it, such as userId, server, cookies, activeTesReadCount and topDataMap,
		// keep their values.
		if(clear){
			this.sid = null;
			this.currentUser = null;
			this.allTopicEntity.clear();
			this.allUrlEntity.clear();
			this.doNotDisturbSet.clear();
			this.notifyData = new NotifyData();
			this.draftMap.clear();
		}
		// Set back to false whichever branch ran.
		this.isNatural = false;
	}

	public SortedMap<String, Topic> getSendingTopic() {
		return sendingTopic;
	}
	
	public SortedTopicMap<String, Topic> getMultiSelectSendingTopic() {
		return multiSelectSendingTopic;
	}

	public Map<String, Boolean> getPreference() {
		return preference;
	}

	public void setPreference(Map<String, Boolean> preference) {
		this.preference = preference;
	}

	public boolean isTestRuntime() {
		return isTestRuntime;
	}

	public void setTestRuntime(boolean testRuntime) {
		isTestRuntime = testRuntime;
	}
	public String getLornevoServer() {
		return lornevoServer;
	}
	public void setLornevoServer(String lornevoServer) {
		this.lornevoServer = lornevoServer;
	}


	public String getCurLanguage() {
		return curLanguage;
	}
	public void setCurLanguage(String curLanguage) {
		this.curLanguage = curLanguage;
	}

	/**
	 * Each module block starts at 20000 + offset + 1. With USERMODULE_OFFSET at 10, the derived
	 * offsets are 100 session, 200 message, 300 launcher, 400 contact, 500 public user group and
	 * 600 public note. The user block therefore begins at 20011 and the others at 20101, 20201,
	 * 20301, 20401, 20501 and 20601.
	 */
	private static final int USERMODULE_OFFSET = 10;
	private static final int CONTACTMODULE_OFFSET = USERMODULE_OFFSET*40;
	private static final int SESSIONMODULE_OFFSET = USERMODULE_OFFSET*10;
	private static final int PUBLICUSERGROUPMODULE_OFFSET = USERMODULE_OFFSET*50;
	private static final int LAUNCHERMODULE_OFFSET =  USERMODULE_OFFSET*30;
	private static final int MESSAGEMODULE_OFFSET = USERMODULE_OFFSET*20;
	private static final int PUBLINOTEMODULE_OFFSET = USERMODULE_OFFSET*60;

	/**
	 * Holds the same number as ERRORCODE_SERVER_UNAVAILABLE as text, for comparisons against codes
	 * that arrive as strings.
	 */
	public static final String SERVER_UNVALUABLE_CODE = "503";
	public static final int ERRORCODE_SERVER_UNAVAILABLE = 503;
	public static final int ERRORCODE_SERVER_USEROVERLOAD = 134;
	public static final int SERVER_PASSWORD_CHANGED_CODE = 1220;
	public static final int SERVER_NO_USER_IN_SERVER_CODE = 57;//用户找不到

	public static final int ERROR_CLIENT_NOT_AUTHORISED = 1199;
	//前台请求连接不上网络
	public static final int ERROR_LOCAL_NONETWORK = 1110;
	public static final int ERROR_FIRM_USER_NOT_EXIST = 5212;
	public static final int ERROR_FIRM_SUSPENDED = 5211;
	public static final int ERROR_PWD_ERROR = 5003;

	/**
	 * These sit at 20001, below the user block's first code of 20011, and the 3xxxx and 4xxxx
	 * codes lie above every derived code, so none of them collides with the module ranges.
	 */
	public static final int ERROR_GENERAL_IO = 20001;
	public static final int ERROR_GENERAL_JSONPARSE = 30001;
	public static final int ERROR_GENERAL_DB = 30002;
	public static final int ERROR_GENERAL_LOGIC = 40001;

	public static final int APPNOTCONECTTED_ERROR_CODE = 600;

	public static final int UPLOAD_ERROR_CODE = 1503;

	//用户登录时 返回的错误码 1200 是客户端未被验证 区别于一般 1199
	public static final int ERROR_USERLOGIN_CLIENT_NOT_AUTHORISED = 1200;


	public static final int ERROR_USER_NOT_EXIST = 5196;

	//需要改密码的错误
	public static final int ERROR_AUTHORITYCHANGED_FAILED = 1248;

	public static final int SERVER_LOGIN_FROM_OTHER_DEVICE_CODE = 1060;

	//服务器不接受的时候
	public static final int UN_VALUABLE_SERVER_NEED_RELOGIN = 4001;
	//****************************  UserModule Exception Code********************************************************/
	/**
	 * 登陆异常
	 */
	public static final int ERROR_USERMODULE_LOGIN = 20000 + 1 + USERMODULE_OFFSET;
	/**
	 * 发送验证码异常
	 */
	public static final int ERROR_USERMODULE_SENDVERIFICATIONCODE = 20000 + 2 + USERMODULE_OFFSET;
	/**
	 * 退出异常
	 */
	public static final int ERROR_USERMODULE_LOGOUT = 20000 + 3 + USERMODULE_OFFSET;
	
	/**
	 * 获取黑名单
	 */
	public static final int ERROR_USERMODULE_GETBLOCKLIST = 20000 + 4 + USERMODULE_OFFSET;
	
	/**
	 *  移出黑名单
	 */
	
	public static final int ERROR_USERMODULE_UNBLOCKUSER = 20000 + 5 + USERMODULE_OFFSET;
	/**
	 * 加入黑名单
	 */
	public static final int ERROR_USERMODULE_BLOCKUSER= 20000 + 6 + USERMODULE_OFFSET;
	
	/**
	 * 获取用户名片
	 */
	public static final int ERROR_USERMODULE_GETUSERPROFILEBYID= 20000 + 7 + USERMODULE_OFFSET;
	
	/**
	 * 请求重置密码
	 */
	public static final int ERROR_USERMODULE_ASKRESETPSW2SERVER= 20000 + 8 + USERMODULE_OFFSET;

	/**
	 * 更新自己的token到服务器
	 */
	public static final int ERROR_USERMODULE_UPDATETOKEN2SERVER= 20000 + 9 + USERMODULE_OFFSET;

	/**
	 * app 后台时 programe 调起服务
	 */
	public static final int ERROR_USERMODULE_CALLSERVER_WHENAPPINACTIVE= 20000 + 10 + USERMODULE_OFFSET;
	//****************************  ContactModule Exception Code********************************************************/
	/**
	 * 上载联系人到服务器
	 */
	public static final int ERROR_CONTACTMODULE_UPLOADCONTACTS =  20000 + 1 + CONTACTMODULE_OFFSET;
	
	//****************************  SessionModule Exception Code******************************************************/
	/**
	 * 获取所有会话
	 */
	public static final int ERROR_SESSIONMODULE_GETALLSESSIONS = 20000 + 1 + SESSIONMODULE_OFFSET;
	/**
	 * 建立群会话
	 */
	public static final int ERROR_SESSIONMODULE_CREATEGROUPSESSION = 20000 + 2 + SESSIONMODULE_OFFSET;
	/**
	 * 建立单聊会话
	 */
	public static final int ERROR_SESSIONMODULE_CREATESINGLESESSION = 20000 + 3 + SESSIONMODULE_OFFSET;
	/**
	 * 获取所有参与者
	 */
	public static final int ERROR_SESSIONMODULE_GETPARTICIPANTS = 20000 + 4 + SESSIONMODULE_OFFSET;
	
	/**
	 * 更新会话
	 */
	public static final int ERROR_SESSIONMODULE_UPDATESESSION = 20000 + 5 + SESSIONMODULE_OFFSET;
	/**
	 * 删除会话
	 */
	public static final int ERROR_SESSIONMODULE_DELETESESSION = 20000 + 6 + SESSIONMODULE_OFFSET;	
	/**
	 * 增加topicEntiy里的参与的用户
	 */
	public static final int ERROR_SESSIONMODULE_ADDPARTICIPANTS = 20000 + 7 + SESSIONMODULE_OFFSET;
	/**
	 * 给服务器发送需要同步的TopicEntity
	 */
	public static final int ERROR_SESSIONMODULE_SYNCENTITIES =  20000 + 8 + SESSIONMODULE_OFFSET;
	
	/**
	 * 删除TopicEntity
	 */
	public static final int ERROR_SESSIONMODULE_DELETETOPICENTITY = 20000 + 9 + SESSIONMODULE_OFFSET;
	/**
	 * 从Server拉取会话
	 */
	public static final int ERROR_SESSIONMODULE_GETFREECHAT = 20000 + 10 + SESSIONMODULE_OFFSET;
	
	/**
	 * 获取子群组
	 */
	public static final int ERROR_SESSIONMODULE_GETSUBUSERGROUPS= 20000 + 11 + SESSIONMODULE_OFFSET;
	
	/**
	 * 获取子群组下的用户
	 */
	public static final int ERROR_SESSIONMODULE_GETSUBUSERS= 20000 + 12 + SESSIONMODULE_OFFSET;
	
	/**
	 *建立群聊
	 */
	public static final int ERROR_SESSIONMODULE_CREATECHATGROUP= 20000 + 13 + SESSIONMODULE_OFFSET;
	
	/**
	 *在用户群组中搜索用户
	 */
	public static final int ERROR_SESSIONMODULE_SEARCHUSERSINUSERGROUP= 20000 + 14 + SESSIONMODULE_OFFSET;
	
	/**
	 *查找所有子组织的用户
	 */
	public static final int ERROR_SESSIONMODULE_SEARCHUSERSACROSSSUBGROUPS= 20000 + 15 + SESSIONMODULE_OFFSET;
	

	/**
	 *获取所有表情
	 */
	public static final int ERROR_SESSIONMODULE_GETALLSTICKERSCATALOG= 20000 + 16 + SESSIONMODULE_OFFSET;
	


	/**
	 *同步所有群已读
	 */
	public static final int ERROR_SESSIONMODULE_SYNCPARTIESREAD4TOPICENTITY= 20000 + 17 + SESSIONMODULE_OFFSET;
	
	/**
	 * 获取会话参与者已读信息
	 */
	public static final int ERROR_SESSIONMODULE_GETTOPICREADINFO= 20000 + 18 + SESSIONMODULE_OFFSET;

	/**
	 * Computed as 20000 + 19 + 100 = 20119. Session steps run without gaps from 1 through 34,
	 * giving 20101 to 20134.
	 */
	public static final int ERROR_SESSIONMODULE_GETSTICKERCATEGORY= 20000 + 19 + SESSIONMODULE_OFFSET;
	
	/**
	 * Computed as 20000 + 20 + 100 = 20120.
	 */
	public static final int ERROR_SESSIONMODULE_GETALLSTICKERSUIT= 20000 + 20 + SESSIONMODULE_OFFSET;
	

	/**
	 * Computed as 20000 + 21 + 100 = 20121, followed by 20122 for GETMYSTICKERS.
	 */
	public static final int ERROR_SESSIONMODULE_GETSTICKERSUITBYCATEGORYID= 20000 + 21 + SESSIONMODULE_OFFSET;
	
	public static final int ERROR_SESSIONMODULE_GETMYSTICKERS= 20000 + 22 + SESSIONMODULE_OFFSET;
	
	/**
	 * Computed as 20000 + 23 + 100 = 20123, followed by 20124 for UPDATESESSIONINFO.
	 */
	public static final int ERROR_SESSIONMODULE_DELETEPARTICIPANTS= 20000 + 23 + SESSIONMODULE_OFFSET;
	public static final int ERROR_SESSIONMODULE_UPDATESESSIONINFO= 20000 + 24 + SESSIONMODULE_OFFSET;


	//1.检查新版本
	public static final int ERROR_SESSIONMODULE_CHECKNEWVERSION = 20000 + 25+SESSIONMODULE_OFFSET;
	//2.是否离开最后一个Admin
	public static final int ERROR_SESSIONMODULE_ISLASTTEADMIN = 20000 + 26+SESSIONMODULE_OFFSET;
	//3.从超级管理员离开-设置新的管理员
	public static final int ERROR_SESSIONMODULE_SETADMINS = 20000 + 27+SESSIONMODULE_OFFSET;
	//4.从超级管理员匆组织
	public static final int ERROR_SESSIONMODULE_TERNIMATETOPICENTITY = 20000 + 28+SESSIONMODULE_OFFSET;
	//5返回 所有人 仅我 所有管理员的数目
	public static final int ERROR_SESSIONMODULE_GETCATEGORYNUMSBYSEARCHUSER= 20000 + 29+SESSIONMODULE_OFFSET;
	//6.更新群聊是否为免打扰
	public static final int ERROR_SESSIONMODULE_UPDATEDONOTDISTRUBVALUE2SERVER= 20000 + 30+SESSIONMODULE_OFFSET;
	//7.开启位置分享
	public static final int ERROR_SESSIONMODULE_STARTLOCATIONCHAT= 20000 + 31+SESSIONMODULE_OFFSET;
	//8.加入位置分享
	public static final int ERROR_SESSIONMODULE_JOIINLOCATIONCHAT= 20000 + 32+SESSIONMODULE_OFFSET;
	//9.更新位置分享位置

	public static final int ERROR_SESSIONMODULE_UPDTELOCATIONCHAT= 20000 + 33+SESSIONMODULE_OFFSET;
	//10.退出位置分享
    public static final int ERROR_SESSIONMODULE_EXITLOCATIONCHAT= 20000 + 34+SESSIONMODULE_OFFSET;





	//****************************  LauncherModule Exception Code******************************************************/
	/**
	 * 删除launcher
	 */
	public static final int ERROR_LAUNCHERMODULE_DELETELAUNCHER = 20000 + 1 + LAUNCHERMODULE_OFFSET;
	/**
	 * 获取所有的launcher
	 */
	public static final int ERROR_LAUNCHERMODULE_GETALLLAUNCHERS= 20000 + 2 + LAUNCHERMODULE_OFFSET;
	/**
	 * 加入事件
	 */
	public static final int ERROR_LAUNCHERMODULE_JOINEVENT = 20000 + 3 + LAUNCHERMODULE_OFFSET;
	/**
	 * 根据ID获取launcher 或者 userGroup 详情
	 */
	public static final int ERROR_LAUNCHERMODULE_GETDETAILUEBYID = 20000 + 4+ LAUNCHERMODULE_OFFSET;
	/**
	 * 删除或者增加参与者
	 */
	public static final int ERROR_LAUNCHERMODULE_DELETEORADDUEPARTICIPANTS = 20000 + 5+ LAUNCHERMODULE_OFFSET;
	/**
	 * 更新
	 */
	public static final int ERROR_LAUNCHERMODULE_UPDATEUEINFO = ERROR_LAUNCHERMODULE_DELETEORADDUEPARTICIPANTS;


	//7.是否离开最后一个Admin
	public static final int ERROR_LAUNCHERMODULE_ISLASTADMIN = 20000 + 6+LAUNCHERMODULE_OFFSET;
	//8.从超级管理员离开-设置新的管理员
	public static final int ERROR_LAUNCHERMODULE_SETADMINS = 20000 + 8+LAUNCHERMODULE_OFFSET;
	//9.从超级管理员匆组织
	public static final int ERROR_LAUNCHERMODULE_TERMINATEURLENTITY = 20000 + 7+LAUNCHERMODULE_OFFSET;
	
	
	//****************************  messageModule Exception Code******************************************************/
	/**
	 * 创建消息模板
	 */
	public static final int ERROR_MESSAGEMODULE_CREATETOPICTEMPLATE = 20000 + 1 + MESSAGEMODULE_OFFSET;
	/**
	 * 发送消息
	 */
	public static final int ERROR_MESSAGEMODULE_SENDMESSAGE= 20000 + 2 + MESSAGEMODULE_OFFSET;
	/**
	 * 获取消息
	 */
	public static final int ERROR_MESSAGEMODULE_GETMESSAGES= 20000 + 3 + MESSAGEMODULE_OFFSET;
	/**
	 * 删除消息
	 */
	public static final int ERROR_MESSAGEMODULE_DELETEMESSAGE= 20000 + 4 + MESSAGEMODULE_OFFSET;
	/**
	 * 阅读topic
	 */
	public static final int ERROR_MESSAGEMODULE_READTOPIC= 20000 + 5 + MESSAGEMODULE_OFFSET;
	/**
	 * 获取已阅读人列表
	 */
	public static final int ERROR_MESSAGEMODULE_GETTOPICREADERS= 20000 + 6 + MESSAGEMODULE_OFFSET;
	
	/**
	 * 获取已读数
	 */
	public static final int ERROR_MESSAGEMODULE_GETREADCOUNTS= 20000 + 7 + MESSAGEMODULE_OFFSET;
	
	/**
	 * 发送广告
	 */
	public static final int ERROR_MESSAGEMODULE_SENDWALLBORADTOPIC = 20000 + 8 + MESSAGEMODULE_OFFSET;


	/**
	 * Hard-coded rather than derived, these continue the message block.
	 * ERROR_MESSAGEMODULE_SENDWALLBORADTOPIC is 20000 + 8 + 200 = 20208, so this run covers 20209
	 * to 20220. Changing MESSAGEMODULE_OFFSET would not move these values.
	 */
	public static final int ERROR_POST_WALLBOARD_ERROR = 20209;
	public static final int ERROR_POST_CALLVIDEO2SERVER_ERROR = 20210;
	public static final int ERROR_POST_REJECTVOIPINVITE_ERROR = 20211;
	public static final int ERROR_POST_ANSWERVOIPINVITE_ERROR = 20212;
	public static final int ERROR_POST_CANCELVOIPBYCALLER_ERROR = 20213;
	public static final int ERROR_POST_GETTOPICSBYTYPE_ERROR = 20214;
	public static final int ERROR_POST_JOINVOIP2SERVER_ERROR = 20215;
	/**
	 * Computed from the same sequence: 20216 through 20220 follow the VoIP codes one by one.
	 */
	public static final int ERROR_POST_STARTWEBRTC2SERVER =20216;
	public static final int ERROR_POST_JOINWEBRTC2SERVER = 20217;
	public static final int ERROR_POST_CANCELWEBRTC2SERVER = 20218;
	public static final int ERROR_POST_ANSWERWEBRTC2SERVER = 20219;
	public static final int ERROR_POST_TELLSERVERWEBRTCSTATEUPDATE = 20220;

	//****************************  PublicUserGroup Exception Code******************************************************/
	//0.获取公共群组
	public static final int ERROR_PUBLICUSERGROUPMODULE_GETPUBLICUSERGROUPS = 20000 + 1 + PUBLICUSERGROUPMODULE_OFFSET;
	//1.加入公共群组
	public static final int ERROR_PUBLICUSERGROUPMODULE_JOINPUBLICUSERGROUP = 20000 + 2 + PUBLICUSERGROUPMODULE_OFFSET;
	//2.离开公共群组
	public static final int ERROR_PUBLICUSERGROUPMODULE_LEAVEPUBLICUSERGROUP = 20000 + 3 + PUBLICUSERGROUPMODULE_OFFSET;

	//****************************  PubliNoteModule Exception Code******************************************************/
	/**
	 * 获取记录
	 */
	public static final int ERROR_PUBLINOTEMODULE_GETNOTES= 20000 + 1 + PUBLINOTEMODULE_OFFSET;

	/**
	 * 解析连接
	 */
	public static final int ERROR_PUBLINOTEMODULE_GETLINKINFO= 20000 + 2 + PUBLINOTEMODULE_OFFSET;

	/**
	 * 发送评论
	 */
	public static final int ERROR_PUBLINOTEMODULE_SENDNOTECOMMENT = 20000 + 3 + PUBLINOTEMODULE_OFFSET;
	/**
	 * 拉去评论列表
	 */
	public static final int ERROR_PUBLINOTEMODULE_GETNOTECOMMENTS= 20000 + 4 + PUBLINOTEMODULE_OFFSET;

	/**
	 * 删除我的记录
	 */
	public static final int ERROR_PUBLINOTEMODULE_DELETENOTE= 20000 + 5 + PUBLINOTEMODULE_OFFSET;


	/**
	 * 更新记录
	 */
	public static final int ERROR_PUBLINOTEMODULE_UPDATENOTE= 20000 + 6 + PUBLINOTEMODULE_OFFSET;


	/**
	 * 删除评论
	 */
	public static final int ERROR_PUBLINOTEMODULE_DELETECOMMENT= 20000 + 7 + PUBLINOTEMODULE_OFFSET;


	/**
	 * Computed as 20000 + 8 + 600 = 20608. Public note steps 1 to 11 give 20601 to 20611.
	 */
	public static final int ERROR_PUBLINOTEMODULE_GETNOTETIMELINEDATA= 20000 + 8 + PUBLINOTEMODULE_OFFSET;
	/**
	 * 记录已读时间到服务器
	 */
	public  static  final int ERROR_PUBLINOTEMODULE_SENDREADTIME2SERVER = 20000 + 9 + PUBLINOTEMODULE_OFFSET;

	/**
	 * 根据关键字查询记录
	 */
	public static final int ERROR_PUBLINOTEMODULE_SEARCHNOTEORCOMMENTBYKEY= 20000 + 10 + PUBLINOTEMODULE_OFFSET;
	/**
	 * 获取评论详情
	 */
	public static final int ERROR_PUBLINOTEMODULE_GETNOTECOMMENT= 20000 + 11 + PUBLINOTEMODULE_OFFSET;

	/**
	 * Defaults to false. filePreSuffixs starts as an empty ArraySet, and the setter swaps the
	 * whole set.
	 */
	private boolean filePreEnable = false;
	/**
	 * Starts empty. Callers reach it through getLocationEntityHashMap and change it in place.
	 */
	private HashMap<String, LocationEntity> mLocationEntityHashMap = new HashMap<>();
	private Set<String> filePreSuffixs = new ArraySet<>();
	/**
	 * Prefers the UI context and falls back to serviceContext only when context is null. It
	 * returns null if neither has been set.
	 */
	public Object getAnyContext() {
		return context!=null?context:serviceContext;
	}

	/**
	 * Builds the four topic and entity maps as MonitorSortedMaps. Other collections are created by
	 * their field initialisers, which run before this body.
	 */
	private Runtime()
	{
		activeTopicEntitiess = new MonitorSortedMap<>();
		activeTesReadCount = new MonitorSortedMap<>();
		allTopicEntity = new MonitorSortedMap<>();
		allUrlEntity = new MonitorSortedMap<>();
	}

	public static final String SYSPREFERENCE_SOUND = "sound";
	public static final String SYSPREFERENCE_VIBRATION = "vibration";

	/**
	 * Synchronized, so two threads cannot both see a null field and each build an object. The null
	 * check only creates an instance if the eager one is absent.
	 */
	public static synchronized Runtime getInstance() {
		if(instance == null)
		{
			instance = new Runtime();
		}
		return instance;
	}

	/**
	 * Pixel sizes default to 0 until the setters are called, so callers dividing by them must
	 * expect zero before setup.
	 */
	public int getDeviceWidePix() {
		return deviceWidePix;
	}

	public void setDeviceWidePix(int deviceWidePix) {
		this.deviceWidePix = deviceWidePix;
	}

	private int deviceWidePix;

	public int getDeviceHeightPix() {
		return deviceHeightPix;
	}

	public void setDeviceHeightPix(int deviceHeightPix) {
		this.deviceHeightPix = deviceHeightPix;
	}

	private int deviceHeightPix;

	/**
	 * Writes mIsInTC, which is independent of the connection flag set by setInConnTC.
	 */
	public void setIsInTC(boolean isInTC) {
		this.mIsInTC = isInTC;
	}

	public boolean isInTC() {
		return mIsInTC;
	}

	/**
	 * The setter is named setInConnTC and the getter isConnTc. Both work on mIsConnTc, which
	 * defaults to false.
	 */
	public void setInConnTC(boolean connTc) {
		mIsConnTc = connTc;
	}
	public boolean isConnTc() {
		return mIsConnTc;
	}


}
