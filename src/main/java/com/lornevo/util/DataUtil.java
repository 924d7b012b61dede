package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lornevo.R;
import com.lornevo.data.AcuVersion;
import com.lornevo.data.Contact;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.NotifyData;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopEntity;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's shared data rules: chat titles, icons and unread counts, local file paths, server
 * URLs, settings kept in SharedPreferences and the local broadcasts that tell the screens to
 * refresh. Screens of other packages are reached by class name so this class has no compile-time
 * tie to them.
 */
public class DataUtil {
    private static final String TAG = "DataUtil";

    private static final String SP_RECENT_STICKERS = SharePreferenceStorage.KEY_RECENT_STICKERS;
    private static final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

    private DataUtil() {
    }

    private static Context ctx() {
        return Runtime.getInstance().getContext();
    }

    private static SharedPreferences sp() {
        return SharePreferenceStorage.getSharedPreferences();
    }

    private static SharedPreferences sysPrefer() {
        return ctx().getSharedPreferences(SharePreferenceStorage.SHAREDPREFERENCES_NAME_SYSPREFER, Context.MODE_PRIVATE);
    }

    private static void sendTabBadge(Intent intent) {
        Context c = ctx();
        if (c != null) {
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
        }
    }

    private static Intent tabBadge(int type) {
        Intent intent = new Intent(AppBuffer.TABBADGE);
        intent.putExtra("type", type);
        return intent;
    }

    private static void send(String uri, Object... args) {
        try {
            CommandCenter.getInstance().sendCommand(Command.create(uri, args));
        } catch (Exception e) {
            Log.w(TAG, "command " + uri + " failed", e);
        }
    }

    private static void execute(String uri, Object... args) {
        try {
            CommandCenter.getInstance().executeCommand(uri, args);
        } catch (Exception e) {
            Log.w(TAG, "command " + uri + " failed", e);
        }
    }

    private static void startByName(Context context, String className, Intent extras) {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClassName(context, className);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "cannot start " + className, e);
        }
    }

    // ------------------------------------------------------------------ chat list rules

    /** The other member of a single chat (the first participant that is not the loginer). */
    private static ContactUserGroup otherParticipant(TopicEntity te, SimpleUser loginer) {
        ContactUserGroup[] parts = te.getParticipants();
        if (parts == null) {
            return null;
        }
        String me = loginer == null ? null : loginer.getId();
        for (ContactUserGroup p : parts) {
            if (p != null && (me == null || !me.equals(p.getId()))) {
                return p;
            }
        }
        return null;
    }

    /**
     * A chat's title: its own title when it has one; a single chat or assistant is named after the
     * other member; a group without a title joins the names of the other members.
     */
    public static String getTeTileLogical(TopicEntity te, SimpleUser loginer) {
        if (te == null) {
            return null;
        }
        if (!TextUtils.isEmpty(te.getTitle())) {
            return te.getTitle();
        }
        String type = te.getType();
        if (TopicEntity.ENTITYTYPE_SINGLECHAT.equals(type) || TopicEntity.ENTITYTYPE_ASSISTANT.equals(type)) {
            ContactUserGroup other = otherParticipant(te, loginer);
            if (other != null) {
                return other.getName();
            }
            return te.getLatesMsgUser() != null ? te.getLatesMsgUser().getName() : "";
        }
        StringBuilder sb = new StringBuilder();
        ContactUserGroup[] parts = te.getParticipants();
        if (parts != null) {
            String me = loginer == null ? null : loginer.getId();
            for (ContactUserGroup p : parts) {
                if (p == null || p.getName() == null || (me != null && me.equals(p.getId()))) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(p.getName());
            }
        }
        return sb.toString();
    }

    /** A chat's icon: a single chat shows the other member's icon, every other chat its own. */
    public static String getTeIconLogical(TopicEntity te, SimpleUser loginer) {
        if (te == null) {
            return null;
        }
        if (TopicEntity.ENTITYTYPE_SINGLECHAT.equals(te.getType()) || TopicEntity.ENTITYTYPE_ASSISTANT.equals(te.getType())) {
            ContactUserGroup other = otherParticipant(te, loginer);
            if (other != null && !TextUtils.isEmpty(other.getIcon())) {
                return other.getIcon();
            }
        }
        return te.getIcon();
    }

    /** The placeholder shown until a chat's icon loads: a person for single chats, a group otherwise. */
    public static int getTeDefaultIcon(TopicEntity te) {
        if (te != null && (TopicEntity.ENTITYTYPE_SINGLECHAT.equals(te.getType())
                || TopicEntity.ENTITYTYPE_ASSISTANT.equals(te.getType()))) {
            return R.drawable.icon_singlechat;
        }
        return R.drawable.icon_groupchat;
    }

    public static int getUeDefaultIcon(UrlEntity ue) {
        return R.drawable.chat_msg_link_default;
    }

    /** Unread count of one chat; muted (do-not-disturb) chats count nothing. */
    private static int unreadOf(TopicEntity te) {
        if (te == null) {
            return 0;
        }
        Set<String> mute = Runtime.getInstance().getDoNotDisturbSet();
        if (mute != null && mute.contains(te.getId())) {
            return 0;
        }
        int unread = te.getUnread() + te.getTempUnread();
        return Math.max(unread, 0);
    }

    /** The badge total: the unread messages of every chat that is not muted. */
    public static int getAllTopicEntryUnreadNo() {
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        int sum = 0;
        if (all != null) {
            for (TopicEntity te : all.values()) {
                sum += unreadOf(te);
            }
        }
        return sum;
    }

    /** The line under a chat's title: "name: text" of the latest message, or the type of a media message. */
    public static String getLastShowWord(Context context, TopicEntity te) {
        if (te == null) {
            return "";
        }
        if (te.isLastMsgRecalled()) {
            return context.getString(R.string.msg_recalled);
        }
        String type = te.getLatestMessageType();
        String text = te.getLatestTextMessage();
        String word;
        if (type == null || Topic.CONTENTTYPE_TEXT.equals(type) || Topic.CONTENTTYPE_SYSTEM.equals(type)
                || Topic.CONTENTTYPE_RICHTEXT.equals(type) || Topic.CONTENTTYPE_HTML.equals(type)) {
            word = text == null ? "" : text;
        } else {
            word = "[" + type + "]";
        }
        SimpleUser u = te.getLatesMsgUser();
        SimpleUser me = Runtime.getInstance().getCurrentUser();
        if (u != null && u.getName() != null && !TextUtils.isEmpty(word)
                && !TopicEntity.ENTITYTYPE_SINGLECHAT.equals(te.getType())
                && (me == null || !TextUtils.equals(me.getId(), u.getId()))) {
            word = u.getName() + ": " + word;
        }
        return word;
    }

    public static String getHintTeTitle(Map<String, Object> selected) {
        StringBuilder sb = new StringBuilder();
        if (selected != null) {
            for (Object o : selected.values()) {
                String name = null;
                if (o instanceof ContactUserGroup) {
                    name = ((ContactUserGroup) o).getName();
                } else if (o instanceof SimpleUser) {
                    name = ((SimpleUser) o).getName();
                }
                if (name != null) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(name);
                }
            }
        }
        return sb.toString();
    }

    public static String getUserNameByUIDAndOtherOption(String uid, String teType) {
        if (uid == null) {
            return "";
        }
        SimpleUser me = Runtime.getInstance().getCurrentUser();
        if (me != null && uid.equals(me.getId())) {
            return me.getName();
        }
        ContactUser cu = getContactUserFromSimpleUser(uid);
        if (cu != null && cu.getName() != null) {
            return cu.getName();
        }
        return uid;
    }

    public static ContactUser getContactUserFromSimpleUser(String uid) {
        SimpleUser su = UserCacheManager.getInstance().getUserIfExist(uid);
        if (su == null) {
            return null;
        }
        ContactUser cu = new ContactUser();
        cu.setId(su.getId());
        cu.setName(su.getName());
        cu.setIcon(su.getIcon());
        cu.setAccount(su.getAccount());
        return cu;
    }

    /** Members sorted by name, admins first, keyed by id. */
    public static SortedMap<String, ContactUserGroup> sortTeAndUeParticipantsByLetter(ContactUserGroup[] parts, SimpleUser[] admins, Object unused) {
        SortedMap<String, ContactUserGroup> result = new SortedMap<>();
        if (parts == null) {
            return result;
        }
        Set<String> adminIds = new HashSet<>();
        if (admins != null) {
            for (SimpleUser a : admins) {
                if (a != null) {
                    adminIds.add(a.getId());
                }
            }
        }
        List<ContactUserGroup> list = new ArrayList<>();
        for (ContactUserGroup p : parts) {
            if (p != null) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> {
            boolean aIsAdmin = adminIds.contains(a.getId()), bIsAdmin = adminIds.contains(b.getId());
            if (aIsAdmin != bIsAdmin) {
                return aIsAdmin ? -1 : 1;
            }
            String an = a.getName() == null ? "" : a.getName().toUpperCase(Locale.ROOT);
            String bn = b.getName() == null ? "" : b.getName().toUpperCase(Locale.ROOT);
            return an.compareTo(bn);
        });
        for (ContactUserGroup p : list) {
            result.put(p.getId(), p);
        }
        return result;
    }

    /** Puts the members of a chat, and the author of its latest message, into the user cache. */
    public static void storeParties(ContactUserGroup[] parts, SimpleUser latest) {
        if (parts != null) {
            for (ContactUserGroup p : parts) {
                if (p != null && p.getType() == ContactUserGroup.VIEWTYPE_USER) {
                    UserCacheManager.getInstance().saveUserIfNotExist(p.toSimpleUser());
                }
            }
        }
        if (latest != null) {
            UserCacheManager.getInstance().saveUserIfNotExist(latest);
        }
    }

    public static void sortLauncherLogic(SortedMap<String, UrlEntity> map) {
        if (map == null || map.size() < 2) {
            return;
        }
        List<UrlEntity> list = new ArrayList<>(map.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getLaunchTime(), a.getLaunchTime()));
        map.clear();
        for (UrlEntity ue : list) {
            map.put(ue.getId(), ue);
        }
    }

    // ------------------------------------------------------------------ unread and notify

    /** A new topic of another member: the chat's unread count moves on and the status bar shows it. */
    public static void dealWithUnreadLogicNew(Topic topic, TopicEntity te) {
        if (te == null || topic == null) {
            return;
        }
        Long seq = topic.getSequence();
        if (seq != null && (te.getLastestSequence() == null || seq > te.getLastestSequence())) {
            te.setLastestSequence(seq);
        }
        SimpleUser me = Runtime.getInstance().getCurrentUser();
        if (me != null && TextUtils.equals(me.getId(), topic.getUserId())) {
            te.setCurrentSequence(te.getLastestSequence());
        }
        dealWithRefreshNotify();
        if (ctx() != null && (me == null || !TextUtils.equals(me.getId(), topic.getUserId()))) {
            // a tap on it opens the chat when it is the only one with unread messages
            List<String> unread = new ArrayList<>();
            for (TopicEntity t : Runtime.getInstance().getAllTopicEntity().values()) {
                if (unreadOf(t) > 0) {
                    unread.add(t.getId());
                }
            }
            String text = getLastShowWord(ctx(), te);
            NotificationManagerCtl.getInstance().createNotify(ctx(), te.getTitle(), text, text, unread.size() == 1 ? unread.get(0) : null);
        }
    }

    public static void dealWithUnreadLogic4DoNotDisturbTopic() {
        dealWithRefreshNotify();
    }

    public static void prePareTopic4UnreadTeAfterSyncLogic() {
        dealWithRefreshNotify(true, false);
    }

    public static void dealWithRefreshNotify() {
        dealWithRefreshNotify(false, false);
    }

    /** Sends the new unread total to the main screen; with needNotify, the status bar is told too. */
    public static void dealWithRefreshNotify(boolean needNotify, boolean isSilence) {
        int total = getAllTopicEntryUnreadNo();
        dealWithLauncherIconByUnreadTe(total);
        if (needNotify && !isSilence && total == 0 && ctx() != null) {
            android.app.NotificationManager nm = (android.app.NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }
    }

    public static void dealWithLauncherIconByUnreadTe() {
        dealWithLauncherIconByUnreadTe(getAllTopicEntryUnreadNo());
    }

    public static void dealWithLauncherIconByUnreadTe(int unread) {
        Intent intent = tabBadge(AppBuffer.UNREADNUM_CHANGED_EVENT);
        intent.putExtra("unreadCount", unread);
        intent.putExtra("packageName", ctx() == null ? null : ctx().getPackageName());
        sendTabBadge(intent);
    }

    public static void updateTabSessionUnread(Context context) {
        dealWithLauncherIconByUnreadTe(getAllTopicEntryUnreadNo());
    }

    /** True when the chat still has messages from others that the loginer has not read. */
    public static boolean judgeNeedUpdateNotifyAfterSendTopic(String teId) {
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        TopicEntity te = all == null || teId == null ? null : all.get(teId);
        return te != null && te.getUnread() > 0;
    }

    public static void updateNotifyAfterSendTopic() {
        dealWithRefreshNotify(true, true);
    }

    public static boolean isSettingAllowNotify() {
        NotifyData nd = Runtime.getInstance().getNotifyData();
        return nd == null || nd.isNotifyOn();
    }

    public static boolean isSettingAllowCommentNotify(boolean isAtNotify) {
        NotifyData nd = Runtime.getInstance().getNotifyData();
        return nd == null || isAtNotify || nd.isNoteCommentNotify();
    }

    public static void saveNotifiSettingData2Sp(NotifyData data) {
        if (data == null) {
            return;
        }
        Runtime.getInstance().setNotifyData(data);
        sp().edit().putString(SharePreferenceStorage.KEY_NOTIFISETTING, data.toJsonObject().toString()).apply();
    }

    public static Set<String> getDoNotDisturbSet() {
        return new TreeSet<>(sysPrefer().getStringSet(SharePreferenceStorage.KEY_DONOTDISTURB, new HashSet<String>()));
    }

    public static void updateDoNotDisturb(Set<String> set) {
        Set<String> copy = set == null ? new TreeSet<String>() : new TreeSet<>(set);
        Runtime.getInstance().setDoNotDisturbSet(copy);
        sysPrefer().edit().putStringSet(SharePreferenceStorage.KEY_DONOTDISTURB, copy).apply();
    }

    public static void updateDoNotDistrubValue2SpAndRuntime(String teId, Boolean mute) {
        if (teId == null) {
            return;
        }
        Set<String> set = Runtime.getInstance().getDoNotDisturbSet();
        Set<String> copy = set == null ? new TreeSet<String>() : new TreeSet<>(set);
        if (mute != null && mute) {
            copy.add(teId);
        } else {
            copy.remove(teId);
        }
        updateDoNotDisturb(copy);
    }

    public static SortedMap<String, TopEntity> getTopEntityFromSp() {
        SortedMap<String, TopEntity> map = new SortedMap<>();
        String s = sysPrefer().getString(SharePreferenceStorage.KEY_TOPENTITYDATAS, null);
        if (s == null) {
            return map;
        }
        try {
            for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) {
                TopEntity t = new TopEntity();
                t.fromJsonObject(e.getAsJsonObject());
                map.put(t.geteId(), t);
            }
        } catch (Exception e) {
            Log.w(TAG, "bad top entities", e);
        }
        return map;
    }

    public static void updateTopEntity(SortedMap<String, TopEntity> map) {
        JsonArray arr = new JsonArray();
        if (map != null) {
            for (TopEntity t : map.values()) {
                arr.add(t.toJsonObject());
            }
        }
        sysPrefer().edit().putString(SharePreferenceStorage.KEY_TOPENTITYDATAS, arr.toString()).apply();
    }

    public static void updateReadTopicByMultiple2Server(Map<String, ?> readMap) {
        if (readMap == null || readMap.isEmpty()) {
            return;
        }
        SortedMap<String, Long> seqs = new SortedMap<>();
        for (Map.Entry<String, ?> e : readMap.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Long) {
                seqs.put(e.getKey(), (Long) v);
            } else if (v instanceof TopicRead) {
                seqs.put(e.getKey(), ((TopicRead) v).getSequence());
            }
        }
        send("/lornevo/IMessageModule/readTopicByMultiple", seqs);
    }

    // ------------------------------------------------------------------ broadcasts and state

    /** Remembers the push connection state and tells the main screen to redraw its title. */
    public static void refreshConnectState(int state) {
        AcuServerConstant.connet_state = state;
        sendTabBadge(tabBadge(AppBuffer.REFRESH_ACUMAINACTIVITY_CONNECTSTATE));
    }

    /** Asks the main screen to close and open the login screen with the given notice. */
    public static void errorAppearNeedTurn2Login(String notice) {
        Intent intent = tabBadge(AppBuffer.FINISH_INDEXTMAINACTIVITY_ANDTUEN2LOGIN);
        intent.putExtra("errorNotice", notice);
        intent.putExtra("pakgeName", ctx() == null ? null : ctx().getPackageName());
        sendTabBadge(intent);
    }

    public static void sendBoardCast4WallBoardTeChange(boolean show) {
        Intent intent = tabBadge(AppBuffer.WALLBOARD_TOPICENTITY_CHANGED);
        intent.putExtra("showWallBoardAction", show);
        sendTabBadge(intent);
    }

    public static void sendBoardCast4ServicePerChanged() {
        sendTabBadge(tabBadge(13));
    }

    public static void sendBroadCast2UserUpdated() {
        Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
        intent.putExtra("type", AppBuffer.USERUPDATEED);
        sendTabBadge(intent);
    }

    public static void sendDeleteCurTeBroadCast() {
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type", AppBuffer.CURTE_DELETED_BYOTHER);
        sendTabBadge(intent);
    }

    /** Opens the password change screen when the server asked for it; true when it was opened. */
    public static boolean dealWithIsNeedChangePWDLogical(Activity activity) {
        if (!Runtime.getInstance().isNeedChangePwd()) {
            return false;
        }
        startByName(activity, "com.lornevo.activities.UpdateUserPwdActivity", null);
        return true;
    }

    /** True while a call is shown in its floating window; then no other media is opened. */
    public static boolean checkFloatViewLogical(Context context) {
        return Runtime.getInstance().isVoipFloatShowning();
    }

    public static void clearStackOld() {
        for (Activity a : new ArrayList<>(AppBuffer.appStackList)) {
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        AppBuffer.appStackList.clear();
    }

    public static void clearStackOldExceptAppointedInstance(Activity keep) {
        for (Activity a : new ArrayList<>(AppBuffer.appStackList)) {
            if (a != null && a != keep && !a.isFinishing()) {
                a.finish();
            }
        }
        AppBuffer.appStackList.clear();
        if (keep != null) {
            AppBuffer.appStackList.add(keep);
        }
    }

    public static void unRegisterAllUIEventListener() {
        execute("/lornevo/IEventModule/unRegisterAllUIEventListener");
    }

    public static void unRegisterEvent(Class<?> eventClass) {
        execute("/lornevo/IEventModule/unRegisterEvent", eventClass);
    }

    public static void terminateHailStormService() {
        Context c = ctx();
        if (c == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(c, "com.lornevo.hailstorm.HailStormService");
        c.stopService(intent);
    }

    public static SimpleUser getLoginer() {
        return Runtime.getInstance().getCurrentUser();
    }

    public static SimpleUser getLoginerFromSP(Context context) {
        SimpleUser u = Runtime.getInstance().getCurrentUser();
        if (u == null) {
            String uid = sp().getString("userId", null);
            if (uid != null) {
                u = UserCacheManager.getInstance().getUserIfExist(uid);
                Runtime.getInstance().setCurrentUser(u);
            }
        }
        return u;
    }

    /** Clears what the logged-in session left, so that the login screen starts clean. */
    public static void reSetDataBeforTurn2LoginActivity(Object unused) {
        terminateHailStormService();
        closeReportLocationService();
        Runtime.getInstance().reset(true);
        sp().edit().remove(SharePreferenceStorage.KEY_PWD).remove(SharePreferenceStorage.KEY_COOKIESTR).apply();
        AppBuffer.contactMap = null;
    }

    public static void clearSysSetingData() {
        sysPrefer().edit().clear().apply();
    }

    /** Logs in again with the stored account and password (after the session was lost). */
    public static void autoLoginLogical() throws MException {
        String account = sp().getString(SharePreferenceStorage.KEY_ACCOUNT, null);
        String pwd = sp().getString(SharePreferenceStorage.KEY_PWD, null);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            throw new MException(Runtime.ERROR_USERMODULE_LOGIN, "no stored account");
        }
        CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/login", account, pwd,
                Runtime.getInstance().getDeviceToken(), false);
    }

    /** After a login: folders, the storage interceptor and the locally stored data. */
    public static void initLogical() {
        initFileDirs();
        storageInit();
        storageLoad();
    }

    /** Installs the storage interceptor (the storage module's init) when it is not there yet. */
    public static void initIntercepter() {
        if (CommandCenter.getInstance().getIntercepter() == null) {
            storageInit();
        }
    }

    public static void storageInit() {
        execute("/lornevo/IStorageModule/init");
    }

    public static void storageLoad() {
        execute("/lornevo/IStorageModule/load");
    }

    public static void initDataFromSp2Runtime(Context context) {
        Runtime rt = Runtime.getInstance();
        SharedPreferences p = sp();
        rt.setSid(p.getString("sid", rt.getSid()));
        rt.setUserId(p.getString("userId", rt.getUserId()));
        rt.setAcldomain(p.getString(SharePreferenceStorage.KEY_ACLDOMAIN, rt.getAcldomain()));
        String server = p.getString(SharePreferenceStorage.KEY_ACUCOMSERVER, null);
        if (server != null) {
            rt.setLornevoServer(server);
        }
        rt.setNeedChangePwd(p.getBoolean(SharePreferenceStorage.KEY_NEEDCHANGEPWD, false));
        rt.setChangePwdReason(p.getString(SharePreferenceStorage.KEY_CHANGEPWDREASON, null));
        String notify = p.getString(SharePreferenceStorage.KEY_NOTIFISETTING, null);
        if (notify != null) {
            NotifyData nd = new NotifyData();
            nd.fromJsonObject(JsonParser.parseString(notify).getAsJsonObject());
            rt.setNotifyData(nd);
        }
        rt.setDoNotDisturbSet(getDoNotDisturbSet());
        rt.setTopDataMap(getTopEntityFromSp());
    }

    public static void initProductAndDeviceInfo(Context context, String deviceToken) {
        Runtime rt = Runtime.getInstance();
        rt.setDeviceToken(deviceToken);
        rt.setTerminal("android");
        rt.setDeviceInfo(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " Android " + android.os.Build.VERSION.RELEASE);
        rt.setVersion(Utils.getCurVersionName(context));
        rt.setCurLanguage(Locale.getDefault().toLanguageTag());
    }

    /** The device token kept across runs; a new random one is stored the first time. */
    public static String getDeviceTokenFromSp() {
        String token = sp().getString(SharePreferenceStorage.KEY_DEVICETOKEN, null);
        if (TextUtils.isEmpty(token)) {
            token = java.util.UUID.randomUUID().toString();
            sp().edit().putString(SharePreferenceStorage.KEY_DEVICETOKEN, token).apply();
        }
        return token;
    }

    /** The device token kept across runs, also set in Runtime. */
    public static String dealWithDeviceToken(Context context) {
        String token = getDeviceTokenFromSp();
        Runtime.getInstance().setDeviceToken(token);
        return token;
    }

    public static void dealWithDBOlderVersion() {
        String cur = Utils.getCurVersionCode();
        String last = sp().getString(SharePreferenceStorage.KEY_LAST_VERSION, cur);
        if (!TextUtils.equals(last, cur)) {
            sp().edit().putString(SharePreferenceStorage.KEY_LAST_VERSION, cur).apply();
        }
    }

    public static void dealWithCheckVersionIfAutoInstalled() {
        if (sp().getBoolean(SharePreferenceStorage.KEY_AFTERAUTOINSTALL_NEEDAUTOLOGIN, false)) {
            sp().edit().putBoolean(SharePreferenceStorage.KEY_AFTERAUTOINSTALL_NEEDAUTOLOGIN, false).apply();
            try {
                autoLoginLogical();
            } catch (MException e) {
                Log.w(TAG, "auto login after install failed", e);
            }
        }
    }

    public static void updateLatestCheckVersionTime(long time) {
        sp().edit().putLong(SharePreferenceStorage.KEY_LATESTCHECKVERSIONTIME, time).apply();
    }

    public static String getNewVersionUpdateReleaseNote(AcuVersion version) {
        if (version == null) {
            return "";
        }
        String notes = version.getReleaseNotes() == null ? "" : version.getReleaseNotes();
        return version.getLatestVersion() == null ? notes : version.getLatestVersion() + "\n" + notes;
    }

    public static void setSyncCookieByJsFlag(boolean flag) {
        sp().edit().putBoolean(SharePreferenceStorage.KEY_HASSYNCEDCOOKIEBYJS, flag).apply();
    }

    /** The session cookies, parsed from the stored "a=b; c=d" string. */
    public static Map<String, String> getCookisEntityFromSp(Context context) {
        Map<String, String> map = new HashMap<>();
        String s = sp().getString(SharePreferenceStorage.KEY_COOKIESTR, null);
        if (s != null) {
            for (String part : s.split(";")) {
                int i = part.indexOf('=');
                if (i > 0) {
                    map.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
                }
            }
        }
        return map;
    }

    public static String getStringFromBase64Str(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static void initMaxTvLengthData(Activity activity) {
        int w = Utils.getDeviceWidth(activity);
        AppBuffer.DEVICE_WIDTH = w;
        AppBuffer.DEVICE_HEIGHT = Utils.getDeviceHeight(activity);
        AppBuffer.MAX_ME_CHATTEXT_LENGTH = w * 2 / 3;
        AppBuffer.MAX_HE_CHATTEXT_LENGTH = w * 2 / 3;
        AppBuffer.MAX_ME_CONTACTNAME_LENGTH = w / 2;
        AppBuffer.MAX_HE_CONTACTNAME_LENGTH = w / 2;
        AppBuffer.MAX_HE_LINKTITLE_LENGTH = w / 2;
        AppBuffer.MAX_HE_FILENAME_LENGTH = w / 2;
        AppBuffer.MAX_ME_FILENAME_LENGTH = w / 2;
        AppBuffer.MAX_ME_HEADERTITLE_LENGTH = w / 2;
        AppBuffer.MAX_NICKNAME_LENGTH = w / 3;
        AppBuffer.MAX_TIMELINE_TENAME_LENGTH = w / 2;
        AppBuffer.MAX_ME_VOIP_LENGTH = w / 2;
        AppBuffer.MAX_HE_VOIP_LENGTH = w / 2;
        AppBuffer.STICKER_WIDTH = w / 3;
        AppBuffer.MAX_STICKER_LENGTH = w / 3;
        AppBuffer.MIN_STICKER_LENGTH = w / 6;
        AppBuffer.MAX_CHAT_IMAGE_WIDTH = w / 2;
        AppBuffer.MIN_CHAT_IMAGE_WIDTH = w / 5;
        AppBuffer.MAX_CHAT_IMAGE_HEIGHT = w / 2;
        AppBuffer.MIN_CHAT_IMAGE_HEIGHT = w / 5;
    }

    // ------------------------------------------------------------------ location

    public static boolean isSpTimeAllowReport() {
        SharedPreferences p = sysPrefer();
        if (p.getBoolean(SharePreferenceStorage.KEY_REPORTLOCATION_ISALLDAY, true)) {
            return true;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        if (!p.getBoolean("week_" + (c.get(java.util.Calendar.DAY_OF_WEEK) - 1), true)) {
            return false;
        }
        long now = c.get(java.util.Calendar.HOUR_OF_DAY) * 3600000L + c.get(java.util.Calendar.MINUTE) * 60000L;
        long begin = p.getLong(SharePreferenceStorage.KEY_REPORTLOCATION_BEGINTIME, 0);
        long end = p.getLong(SharePreferenceStorage.KEY_REPORTLOCATION_ENDTIME, 24 * 3600000L);
        return now >= begin && now <= end;
    }

    /** True when a location-alert chat exists; its report task is then started. */
    public static boolean isNeedReportLocation() {
        boolean need = false;
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        if (all != null) {
            for (TopicEntity te : all.values()) {
                if (TopicEntity.ENTITYTYPE_LOCATIONALERT.equals(te.getType())) {
                    judegeReportLocation(te, 0);
                    need = true;
                }
            }
        }
        return need;
    }

    /** op 0: a location-alert chat was added or changed; op 1: it was removed. */
    public static void judegeReportLocation(TopicEntity te, int op) {
        if (te == null || !TopicEntity.ENTITYTYPE_LOCATIONALERT.equals(te.getType())) {
            return;
        }
        if (op == 1) {
            ReportLocationHelper.getInstance().removeTask(te.getId());
            return;
        }
        LocationEntity le = Runtime.getInstance().getLocationEntityHashMap().get(te.getId());
        if (le != null) {
            startReportLocationService(le);
        }
    }

    public static void startReportLocationService(LocationEntity entity) {
        if (entity != null && isSpTimeAllowReport()) {
            ReportLocationHelper.getInstance().addTask(entity);
        }
    }

    public static void closeReportLocationService() {
        ReportLocationHelper.getInstance().removeLocationUpdates();
    }

    // ------------------------------------------------------------------ files and paths

    private static String dir(String root, String name) {
        String base = root == null ? "" : root;
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return base + name + File.separator;
    }

    public static String getImagePath(String root) { return dir(root, "images"); }

    public static String getThumbnailPath(String root) { return dir(root, "thumbnails"); }

    public static String getAudioPath(String root) { return dir(root, "audios"); }

    public static String getVedioPath(String root) { return dir(root, "videos"); }

    public static String getFilePath(String root) { return dir(root, "files"); }

    public static String getIconPath(String root) { return dir(root, "icons"); }

    public static String getTempPath(String root) { return dir(root, "temp"); }

    public static String getAmimenojiPath(String root) { return dir(root, "stickers"); }

    public static void initFileDirs() {
        String root = Utils.getSDAbsPath();
        for (String d : new String[]{getImagePath(root), getThumbnailPath(root), getAudioPath(root),
                getVedioPath(root), getFilePath(root), getIconPath(root), getTempPath(root), getAmimenojiPath(root)}) {
            FileUtil.checkFolderExist(d);
        }
    }

    /** The local file of an icon URL: the store path joined to the URL's last segment. */
    public static String getIconStorePathByUrl(String storePath, String url) {
        if (url == null) {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q) + "_" + name.substring(q + 1).replaceAll("[^A-Za-z0-9]", "");
        }
        return (storePath == null ? "" : storePath) + name;
    }

    public static String getIconStorePathByTe(TopicEntity te) {
        String icon = getTeIconLogical(te, Runtime.getInstance().getCurrentUser());
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        return getIconStorePathByUrl(getIconPath(Utils.getSDAbsPath()), icon);
    }

    public static String getSuffixByPath(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot) : "";
    }

    public static boolean isFileDownloading(String url) {
        return url != null && downloadingUrls.contains(url);
    }

    public static void setFileDownloading(String url, boolean downloading) {
        if (url == null) {
            return;
        }
        if (downloading) {
            downloadingUrls.add(url);
        } else {
            downloadingUrls.remove(url);
        }
    }

    /** Shows the local image when the file exists (true), else the given placeholder (false). */
    public static boolean judgeLocalImageFile(String path, ImageView iv, int defaultRes) {
        boolean exists = path != null && new File(path).exists();
        if (iv != null) {
            if (exists) {
                iv.setImageBitmap(android.graphics.BitmapFactory.decodeFile(path));
            } else {
                iv.setImageResource(defaultRes);
            }
        }
        return exists;
    }

    public static void reNameLocalFileByTopic(Topic topic) {
        if (!(topic instanceof MediaTopic)) {
            return;
        }
        MediaTopic mt = (MediaTopic) topic;
        String local = mt.getLocalPath();
        if (local == null || mt.getResourceId() == null || !new File(local).exists()) {
            return;
        }
        File target = new File(new File(local).getParentFile(), mt.getResourceId() + getSuffixByPath(local));
        if (new File(local).renameTo(target)) {
            mt.setLocalPath(target.getAbsolutePath());
        }
    }

    public static void reNameLocalFileByNoteMessage(NoteMessage note) {
        // Note attachments are stored under their resource id when downloaded; nothing to rename.
    }

    public static ArrayList<String> filterImageUrlFromLocalImagePath(List<String> paths) {
        ArrayList<String> out = new ArrayList<>();
        if (paths != null) {
            for (String p : paths) {
                if (p != null) {
                    out.add(p.startsWith("http") || p.startsWith("file://") ? p : "file://" + p);
                }
            }
        }
        return out;
    }

    public static ArrayList<String> filterImageUrlFromSimpleUser(SimpleUser user, String localPath) {
        ArrayList<String> out = new ArrayList<>();
        if (localPath != null && new File(localPath).exists()) {
            out.add("file://" + localPath);
        } else if (user != null && !TextUtils.isEmpty(user.getIcon())) {
            out.add(user.getIcon().startsWith("http") ? user.getIcon() : formatImageUrl(user.getIcon()));
        }
        return out;
    }

    /** The big picture of an image message: its local file when there, else its download URL. */
    public static String filterImageUrlFromTopic(Topic topic) {
        if (!(topic instanceof MediaTopic)) {
            return null;
        }
        MediaTopic mt = (MediaTopic) topic;
        if (mt.getLocalPath() != null && new File(mt.getLocalPath()).exists()) {
            return mt.getLocalPath();
        }
        return formatAcuDownloadUrl(getDownloadUrl(mt.getTopicEntityId(), mt.getId(), mt.getResourceId()), mt.getLength());
    }

    public static void call4MyImageViewer(Activity activity, String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path != null && path.startsWith("/") ? "file://" + path : path);
        Utils.call4ImageBrower(activity, 0, list);
    }

    // ------------------------------------------------------------------ server URLs

    private static String server() {
        String s = Conf.getAcuChatServer();
        return s == null ? "" : s;
    }

    /** A relative server path or a resource id becomes a full URL on the chat server. */
    public static String formatImageUrl(String pathOrRid) {
        if (pathOrRid == null || pathOrRid.startsWith("http")) {
            return pathOrRid;
        }
        if (pathOrRid.startsWith("/")) {
            return server() + pathOrRid;
        }
        return server() + "/rest/acweb/resource/download/" + pathOrRid;
    }

    public static String getDownloadUrl(String teId, String topicId, String rid) {
        return server() + "/rest/apis/chat/" + teId + "/topic/" + topicId + "/upload/" + rid;
    }

    public static String formatAcuDownloadUrl(String url, Long length) {
        if (url == null || length == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "l=" + length;
    }

    public static String getNoteFileDownloadUrl(String noteId, String rid, Long size) {
        return formatAcuDownloadUrl(server() + "/rest/apis/note/" + noteId + "/upload/" + rid, size);
    }

    public static String getVideoTopicThumbUrl(ThumbnailMediaTopic topic) {
        if (topic == null) {
            return null;
        }
        return server() + "/rest/apis/chat/" + topic.getTopicEntityId() + "/topic/" + topic.getId()
                + "/upload/" + topic.gettResourceId() + ".jpg";
    }

    public static String getStickerThumByRid(String suitId, String rid) {
        return server() + "/rest/apis/sticker/" + suitId + "/image/" + rid;
    }

    /** The web page of a service entry, with the session id for pages of the chat server. */
    public static String formatUeUrl(Activity activity, UrlEntity ue) {
        if (ue == null || ue.getUrl() == null) {
            return null;
        }
        String url = ue.getUrl();
        if (url.startsWith("/")) {
            url = server() + url;
        }
        String sid = Runtime.getInstance().getSid();
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(server()) && url.startsWith(server())) {
            url += (url.contains("?") ? "&" : "?") + "aclsid=" + sid;
        }
        return url;
    }

    /** Headers that the chat server needs for resources (session, account, domain). */
    public static Map<String, String> getHttpRequestHeader4ImageLoader() {
        Runtime rt = Runtime.getInstance();
        Map<String, String> h = new HashMap<>();
        h.put("aclsid", rt.getSid() == null ? "" : rt.getSid());
        h.put("aclaccount", rt.getUserId() == null ? "" : rt.getUserId());
        h.put("acldomain", rt.getAcldomain() == null ? "" : rt.getAcldomain());
        h.put("aclterminal", rt.getTerminal() == null ? "" : rt.getTerminal());
        h.put("s", rt.getServer() == null ? "" : rt.getServer());
        return h;
    }

    public static LazyHeaders getGlideLazyHeadersWithCustom() {
        LazyHeaders.Builder b = new LazyHeaders.Builder();
        for (Map.Entry<String, String> e : getHttpRequestHeader4ImageLoader().entrySet()) {
            b.addHeader(e.getKey(), e.getValue());
        }
        return b.build();
    }

    public static int[] getStickerImageSizeByDevice(Integer width, Integer height) {
        int w = width == null ? 0 : width, h = height == null ? 0 : height;
        int max = AppBuffer.MAX_STICKER_LENGTH > 0 ? AppBuffer.MAX_STICKER_LENGTH : 300;
        if (w <= 0 || h <= 0) {
            return new int[]{max, max};
        }
        float scale = (float) max / Math.max(w, h);
        return new int[]{Math.round(w * scale), Math.round(h * scale)};
    }

    // ------------------------------------------------------------------ messages

    public static Topic createTopicTemplate(String contentType) {
        Topic topic = Topic.createInstanceByContentType(contentType);
        if (topic != null) {
            topic.setContentType(contentType);
            topic.setId(java.util.UUID.randomUUID().toString());
            topic.setCreateTime(System.currentTimeMillis());
        }
        return topic;
    }

    /** Fills what every outgoing message carries: the sender, the chat, the time and the terminal. */
    public static void setParam2Message(Topic topic, Object unused, TopicEntity te) {
        if (topic == null) {
            return;
        }
        SimpleUser me = Runtime.getInstance().getCurrentUser();
        if (me != null) {
            topic.setUser(me);
            topic.setUserId(me.getId());
        }
        if (te != null) {
            topic.setTopicEntityId(te.getId());
        }
        topic.setTerminal("android");
        if (topic.getCreateTime() == 0) {
            topic.setCreateTime(System.currentTimeMillis());
        }
        topic.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
    }

    public static void getThumbNailMessage(ThumbnailMediaTopic topic, String bigPath, String smallPath, Integer[] thumbWH,
                                           Integer[] wh, String name, String caption, Long length, Object unused) {
        if (topic == null) {
            return;
        }
        topic.setLocalPath(bigPath);
        topic.setThumbnailLocalPath(smallPath);
        // local resource ids until the upload answers the server's rids
        if (topic.getResourceId() == null) {
            topic.setResourceId(java.util.UUID.randomUUID().toString());
        }
        if (topic.gettResourceId() == null) {
            topic.settResourceId(java.util.UUID.randomUUID().toString());
        }
        topic.setCaption(caption);
        topic.setName(name != null ? name : (bigPath == null ? null : new File(bigPath).getName()));
        topic.setLength(length != null ? length : (bigPath == null ? null : new File(bigPath).length()));
        if (thumbWH != null && thumbWH.length >= 2) {
            topic.setSmall(thumbWH);
        }
        if (wh != null && wh.length >= 2) {
            topic.setBig(wh);
        }
    }

    public static Topic transform2ForwardTopic(Topic topic, SimpleUser loginer) {
        if (topic == null) {
            return null;
        }
        Topic t = topic.toForwardTopic();
        if (t != null) {
            t.setId(java.util.UUID.randomUUID().toString());
            t.setUser(loginer);
            t.setUserId(loginer == null ? null : loginer.getId());
            t.setCreateTime(System.currentTimeMillis());
            t.setSequence(null);
        }
        return t;
    }

    public static Integer getVoipTypeByMsgType(boolean isSingleChat, String msgType, boolean isWebRtc) {
        if (Topic.CONTENTTYPE_VIDEOCALL.equals(msgType) || Topic.CONTENTTYPE_VIDEOCHAT.equals(msgType)) {
            return 0;
        }
        if (Topic.CONTENTTYPE_AUDIOCALL.equals(msgType)) {
            return 1;
        }
        if (Topic.CONTENTTYPE_VOICECALL.equals(msgType)) {
            return 2;
        }
        if (Topic.CONTENTTYPE_PTTCALL.equals(msgType)) {
            return isSingleChat ? 3 : 4;
        }
        return isWebRtc ? 1 : 0;
    }

    public static Session createSingleSession(SimpleUser user) {
        if (user == null) {
            return null;
        }
        Session s = new Session();
        s.setId(user.getId());
        s.setTitle(user.getName());
        s.setIcon(user.getIcon());
        s.setType(Session.TYPE_SINGLECHAT);
        s.setAuthor(user);
        s.setTime(System.currentTimeMillis());
        return s;
    }

    public static SimpleUser getSimpleUserFromNode(Contact.Node node) {
        if (node == null) {
            return null;
        }
        SimpleUser u = new SimpleUser();
        u.setName(node.getName());
        u.setAccount(node.getValue());
        u.setId(node.getValue());
        return u;
    }

    public static SortedMap<String, Contact.Node> getContactFromDB() {
        Context c = ctx();
        SortedMap<String, Contact.Node> all = new SortedMap<>();
        android.database.Cursor cr = null;
        try {
            cr = c.getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI,
                    new String[]{android.provider.ContactsContract.Contacts._ID}, null, null, null);
            while (cr != null && cr.moveToNext()) {
                SortedMap<String, Contact.Node> one = ContactUtil.getContactInfosByCursor(c, cr.getString(0));
                if (one != null) {
                    all.putAll(one);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "contacts not readable", e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return all;
    }

    // ------------------------------------------------------------------ stickers

    public static StickerSuit getRecentStickersFromSp() {
        StickerSuit suit = new StickerSuit();
        suit.setId(StickerSuit.RECENT_ID);
        suit.setSortList(new SortedMap<>());
        String s = sysPrefer().getString(SP_RECENT_STICKERS, null);
        if (s != null) {
            try {
                StickerSuit stored = new com.google.gson.Gson().fromJson(s, StickerSuit.class);
                if (stored != null && stored.getSortList() != null) {
                    suit = stored;
                }
            } catch (Exception e) {
                Log.w(TAG, "bad recent stickers", e);
            }
        }
        return suit;
    }

    public static void saveRecentSickers2Sp(StickerSuit suit) {
        if (suit == null) {
            return;
        }
        sysPrefer().edit().putString(SP_RECENT_STICKERS, new com.google.gson.Gson().toJson(suit)).apply();
    }

    public static void logInfoNullPionter(String name, Object value, String where) {
        if (value == null) {
            Log.e(TAG, name + " is null in" + where);
        }
    }
}
