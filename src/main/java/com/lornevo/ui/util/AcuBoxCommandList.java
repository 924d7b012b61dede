/*
 * Defines the command strings the app uses to name service methods. Each string is a shared root,
 * then a module segment such as "IMessageModule/", then a method name. Every value is a static
 * final String built only from literals and other constants in this class, so Java folds each one
 * into a single string at compile time and the class holds no state that can change. There are no
 * methods here. Callers pass the constants around and compare them, so the exact characters of
 * each value are what matter, not the constant names.
 */
package com.lornevo.ui.util;

/**
 * 所有命令的字符串
 *
 * 每一个服务的每一个方法都用一个字符串来表示；
 * 即服务名字+方法名字
 */
public class AcuBoxCommandList {
    /**
     * The root begins and ends with a slash, and every module segment below starts with a letter.
     * Joining them gives exactly one slash between parts, as in "/lornevo/" + "IContactModule/"
     * giving "/lornevo/IContactModule/". A module segment that began with a slash would give
     * "/lornevo//IContactModule/". Because the root is a compile-time constant, any class that
     * reads these fields gets the folded text copied into its own class file, so after editing a
     * value, recompile those classes as well as this one.
     */
    public static final String APPLICATION_URI = "/lornevo/";

    /**
     * Each module prefix is the root, then the module name, then a trailing slash, and the method
     * name is appended straight after it. For example USER_NET_MODULE_URI + "login" gives
     * "/lornevo/IUserModule/login". Without the trailing slash the result would be
     * "/lornevo/IUserModulelogin".
     */
    public static final String USER_NET_MODULE_URI = APPLICATION_URI + "IUserModule/";
    /**
     * Like every module prefix, this is the root plus one segment and a trailing slash. It is used
     * only as the start of the contact commands further down.
     */
    public static final String CONTACT_MODULE_URI = APPLICATION_URI + "IContactModule/";
    /**
     * The constant name is spelled DOENLOAD, but the segment it adds is "IDownloadModule/". Every
     * download command below starts from this prefix and uses the same spelling.
     */
    public static final String DOENLOAD_MODULE_URI = APPLICATION_URI + "IDownloadModule/";
    public static final String EVENT_MODULE_URI = APPLICATION_URI + "IEventModule/";
    public static final String LAUNCHER_MODULE_URI = APPLICATION_URI + "ILauncherModule/";
    public static final String MESSAGE_MODULE_URI = APPLICATION_URI + "IMessageModule/";
    /**
     * The constant name is shorter than its segment. The text is "/lornevo/IPreferenceModule/",
     * and each preference command below adds to it.
     */
    public static final String PREFER_MODULE_URI = APPLICATION_URI + "IPreferenceModule/";
    public static final String SESSION_MODULE_URI = APPLICATION_URI + "ISessionModule/";
    /**
     * The storage prefix is used by two commands only, init and load. No section heading marks
     * them.
     */
    public static final String STORAGE_MODULE_URI = APPLICATION_URI + "IStorageModule/";
    /**
     * This gives "/lornevo/IUserGroupModule/", a different string from the public group prefix on
     * the next line. Putting a command under the wrong one of the two would name another module's
     * method.
     */
    public static final String USERGROUPS_MODULE_URI = APPLICATION_URI + "IUserGroupModule/";
    /**
     * This gives "/lornevo/IPublicUserGroupModule/". It is used by the last three constants in the
     * class.
     */
    public static final String PUBLIC_USERGROUPS_MODULE_URI = APPLICATION_URI + "IPublicUserGroupModule/";
    public static final String NOTE_MODULE_URI = APPLICATION_URI + "INoteModule/";

    //登录模块
    public static final String USER_NET_MODULE_LOGINWITHOUTDEVICETOKENCHECK_URI = USER_NET_MODULE_URI + "loginWithoutDeviceTokenCheck";
    /**
     * The user module has four login commands: commonLogin, login, loginWithVerifyCode and
     * loginWithoutDeviceTokenCheck. Each is a full, separate string, so an exact comparison tells
     * them apart.
     */
    public static final String USER_NET_MODULE_COMMONLOGIN_URI = USER_NET_MODULE_URI + "commonLogin";
    public static final String USER_NET_MODULE_ISREGISTERED_URI = USER_NET_MODULE_URI + "isRegistered";
    public static final String USER_NET_MODULE_UPDATETOKEN2SERVER_URI = USER_NET_MODULE_URI + "updateToken2Server";
    /**
     * The constant is named UPDATEUSER, but its method text is "updateUserIcon". It becomes
     * "/lornevo/IUserModule/updateUserIcon". The next constant adds "Ex", making a different
     * command.
     */
    public static final String USER_NET_MODULE_UPDATEUSER_URI = USER_NET_MODULE_URI + "updateUserIcon";
    public static final String USER_NET_MODULE_UPDATEUSERICONEX_URI = USER_NET_MODULE_URI + "updateUserIconEx";
    public static final String USER_NET_MODULE_UPDATEUSER2SP_URI = USER_NET_MODULE_URI + "updateUser2Sp";
    /**
     * Its method text is "updateUsaerInfo". Values are compared character for character, so the
     * spelling must stay as written for the command to match.
     */
    public static final String USER_NET_MODULE_UPDATEUSAERINFO_URI = USER_NET_MODULE_URI + "updateUsaerInfo";
    public static final String USER_NET_MODULE_ASKRESETPSW2SERVER_URI = USER_NET_MODULE_URI + "askResetPsw2Server";
    public static final String USER_NET_MODULE_GETCURRENTUSER_URI = USER_NET_MODULE_URI + "getCurrentUser";
    public static final String USER_NET_MODULE_CHECKVERIFICATIONCODE_URI = USER_NET_MODULE_URI + "checkVerificationCode";
    public static final String USER_NET_MODULE_GETBLOCKLIST_URI= USER_NET_MODULE_URI + "getBlocklist";
    public static final String USER_NET_MODULE_GETUSERPROFILEBYID_URI = USER_NET_MODULE_URI + "getUserProfileById";
    public static final String USER_NET_MODULE_BLOCKUSER_URI = USER_NET_MODULE_URI + "blockUser";
    /**
     * Sending and checking a verification code are two separate commands. Only the method names
     * differ, and both share the user prefix.
     */
    public static final String USER_NET_MODULE_SENDVERIFICATIONCODE_URI = USER_NET_MODULE_URI + "sendVerificationCode";
    public static final String USER_NET_MODULE_LOGOUT_URI = USER_NET_MODULE_URI + "logout";
    public static final String USER_NET_MODULE_UNBLOCKUSER_URI = USER_NET_MODULE_URI + "unBlockUser";
    /**
     * This is "/lornevo/IUserModule/login". It is a prefix of the loginWithVerifyCode and
     * loginWithoutDeviceTokenCheck strings, so only exact equality, not a starts-with test, picks
     * it out on its own.
     */
    public static final String USER_NET_MODULE_LOGIN_URI = USER_NET_MODULE_URI + "login";
    public static final String USER_NET_MODULE_CALLSERVERWHENAPPINACTIVE_URI = USER_NET_MODULE_URI + "callServerWhenAppInActive";
    public static final String USER_NET_MODULE_LOGINWITHVERIFYCODE_URI = USER_NET_MODULE_URI + "loginWithVerifyCode";
    public static final String USER_NET_MODULE_REGISTERWITHUSER_URI = USER_NET_MODULE_URI + "registerWithUser";
    /**
     * This differs from registerWithUser two lines up only in the method text. Both commands
     * resolve under "/lornevo/IUserModule/".
     */
    public static final String USER_NET_MODULE_REGISTERWITHVERIFICATIONCODE_URI = USER_NET_MODULE_URI + "registerWithVerificationCode";

    //联系人模块
    public static final String CONTACT_MODULE_UPLOADCONTACTS_URI = CONTACT_MODULE_URI + "uploadContacts";
    /**
     * The contact commands give, for example, "/lornevo/IContactModule/contactsChanged". They are
     * built the same way as the user commands, from their own prefix.
     */
    public static final String CONTACT_MODULE_CONTACTSCHANGED_URI = CONTACT_MODULE_URI + "contactsChanged";
    public static final String CONTACT_MODULE_GETCONTACTRELATION_URI = CONTACT_MODULE_URI + "getContactRelation";

    //下载模块
    public static final String DOENLOAD_MODULE_DOWNLOADFILE_URI = DOENLOAD_MODULE_URI + "downloadFile";
    /**
     * "downloadResource" is the start of "downloadResource4Session" on the next line, so the two
     * commands are told apart only by the full string.
     */
    public static final String DOENLOAD_MODULE_DOWNLOADRESOURCE_URI = DOENLOAD_MODULE_URI + "downloadResource";
    public static final String DOENLOAD_MODULE_DOWNLOADRESOURCE_4SESSION_URI = DOENLOAD_MODULE_URI + "downloadResource4Session";
    /**
     * isFileDownloading and isDownloading, two lines below, are separate commands under the same
     * prefix.
     */
    public static final String DOENLOAD_MODULE_ISFILEDOWNLOADING_URI = DOENLOAD_MODULE_URI + "isFileDownloading";
    /**
     * The module is decided by the prefix, not by the method name, so this upload command resolves
     * to "/lornevo/IDownloadModule/uploadRes".
     */
    public static final String DOENLOAD_MODULE_UPLOADRES_URI = DOENLOAD_MODULE_URI + "uploadRes";
    public static final String DOENLOAD_MODULE_ISDOWNLOADING_URI = DOENLOAD_MODULE_URI + "isDownloading";

    //事件模块
    public static final String EVENT_MODULE_PROCESSEVENTS_URI = EVENT_MODULE_URI + "processEvents";
    /**
     * registerEventListener and registerAllEventListener on the next line differ by the word
     * "All". Each is a separate command.
     */
    public static final String EVENT_MODULE_REGISTEREVENTLISTENER_URI = EVENT_MODULE_URI + "registerEventListener";
    public static final String EVENT_MODULE_REGISTER_ALLEVENTLISTENER_URI = EVENT_MODULE_URI + "registerAllEventListener";
    public static final String EVENT_MODULE_SETLATESTEVENTTIME_URI = EVENT_MODULE_URI + "setLatestEventTime";
    /**
     * The method text here ends in "Listeners", while the next constant ends in "Listener" with no
     * s. Those two strings differ by one character and name different commands.
     */
    public static final String EVENT_MODULE_UNREGISTERALLEVENTLISTENERS_URI = EVENT_MODULE_URI + "unRegisterAllEventListeners";
    public static final String EVENT_MODULE_UNREGISTERALLEVENTLISTENER_URI = EVENT_MODULE_URI + "unRegisterAllEventListener";
    public static final String EVENT_MODULE_UNREGISTERALLUIEVENTLISTENER_URI = EVENT_MODULE_URI + "unRegisterAllUIEventListener";
    /**
     * unRegisterEvent is shorter than unRegisterEventListener on the next line, and it is a prefix
     * of it. Exact comparison keeps them apart.
     */
    public static final String EVENT_MODULE_UNREGISTEREVENT_URI = EVENT_MODULE_URI + "unRegisterEvent";
    public static final String EVENT_MODULE_UNREGISTER_EVENTLISTENER_URI = EVENT_MODULE_URI + "unRegisterEventListener";

    //launcher模块
    public static final String LAUNCHER_MODULE_ADDLAUNCHER_URI = LAUNCHER_MODULE_URI + "addLauncher";
    /**
     * Launcher commands give values such as "/lornevo/ILauncherModule/clearBadge".
     */
    public static final String LAUNCHER_MODULE_CLEARBADGE_URI = LAUNCHER_MODULE_URI + "clearBadge";
    public static final String LAUNCHER_MODULE_DELETELAUNCHER_URI = LAUNCHER_MODULE_URI + "deleteLauncher";
    public static final String LAUNCHER_MODULE_DELETEORADDUEPARTICIPANTS_URI = LAUNCHER_MODULE_URI + "deleteOrAddUeParticipants";
    public static final String LAUNCHER_MODULE_GETALLLOCALUES_URI = LAUNCHER_MODULE_URI + "getAllLocalUes";
    public static final String LAUNCHER_MODULE_GETDETAILUEBYID_URI = LAUNCHER_MODULE_URI + "getDetailUeById";
    /**
     * The constant says VEDIO, but the method text is "getVediePath". The string value, not the
     * constant name, is what gets compared.
     */
    public static final String LAUNCHER_MODULE_GETVEDIOPATH_URI = LAUNCHER_MODULE_URI + "getVediePath";
    /**
     * This is the launcher command; the session module has its own "isLastTeAdmin". The two have
     * different method texts and different prefixes.
     */
    public static final String LAUNCHER_MODULE_ISLASTADMIN_URI = LAUNCHER_MODULE_URI + "isLastAdmin";
    public static final String LAUNCHER_MODULE_JOINEVENT_URI = LAUNCHER_MODULE_URI + "joinEvent";
    /**
     * The method name setAdmins also appears under the session module. The two commands differ
     * only through their prefixes: "/lornevo/ILauncherModule/setAdmins" and
     * "/lornevo/ISessionModule/setAdmins".
     */
    public static final String LAUNCHER_MODULE_SETADMINS_URI = LAUNCHER_MODULE_URI + "setAdmins";
    public static final String LAUNCHER_MODULE_TERMINATEURLENTITY_URI = LAUNCHER_MODULE_URI + "terminateUrlEntity";
    public static final String LAUNCHER_MODULE_UPDATEUEICON_URI = LAUNCHER_MODULE_URI + "updateUeIcon";
    public static final String LAUNCHER_MODULE_UPDATEUEINFO_URI = LAUNCHER_MODULE_URI + "updateUeInfo";
    /**
     * This ends in _URL where its neighbours end in _URI, but it is built the same way, from the
     * launcher prefix and a method name.
     */
    public static final String LAUNCHER_MODULE_GETSERVICEPERLIST_URL = LAUNCHER_MODULE_URI + "getServicePerList";

    //消息模块
    public static final String MESSAGE_MODULE_ANSWERVOIPINVITE_URI = MESSAGE_MODULE_URI + "answerVoipInvite";
    /**
     * Call commands come in two families under the message prefix, the Voip ones and the
     * WebRTC2Server ones. Each is a separate method string.
     */
    public static final String MESSAGE_MODULE_ANSWERWEBRTC2SERVER_URI = MESSAGE_MODULE_URI + "answerWebRTC2Server";
    public static final String MESSAGE_MODULE_CANCELVOIPBYCALLER_URI = MESSAGE_MODULE_URI + "cancelVoipByCaller";
    public static final String MESSAGE_MODULE_CANCELWEBRTC2SERVER_URI = MESSAGE_MODULE_URI + "cancelWebRTC2Server";
    public static final String MESSAGE_MODULE_CREATEMESSAGETEMPLATE_URI = MESSAGE_MODULE_URI + "createMessageTemplate";
    public static final String MESSAGE_MODULE_CREATETOPICTEMPLATE_URI = MESSAGE_MODULE_URI + "createTopicTemplate";
    /**
     * The method text keeps the mixed case "TeId". As with every command, a change of case gives a
     * different string.
     */
    public static final String MESSAGE_MODULE_DELETEALLTOPICSBYTEID_URI = MESSAGE_MODULE_URI + "deleteAllTopicsByTeId";
    public static final String MESSAGE_MODULE_DELETEMESSAGEINSILENCE_URI = MESSAGE_MODULE_URI + "deleteMessageInSilence";
    public static final String MESSAGE_MODULE_DELETEMESSAGE_URI = MESSAGE_MODULE_URI + "deleteMessage";
    public static final String MESSAGE_MODULE_DELETETOPIC_URI = MESSAGE_MODULE_URI + "deleteTopic";
    public static final String MESSAGE_MODULE_FORWARDMESSAGE_URI = MESSAGE_MODULE_URI + "forwardMessage";
    public static final String MESSAGE_MODULE_FORWARDTOPIC_URI = MESSAGE_MODULE_URI + "forwardTopic";
    public static final String MESSAGE_MODULE_GETDBTOPICS_URI = MESSAGE_MODULE_URI + "getDBTopics";
    public static final String MESSAGE_MODULE_GETEMAILMESSAGE_URI = MESSAGE_MODULE_URI + "getEmailMessage";
    /**
     * The constant name says BYTIME, but its method text is just "getMessages". The value is
     * "/lornevo/IMessageModule/getMessages".
     */
    public static final String MESSAGE_MODULE_GETMESSAGEBYTIME_URI = MESSAGE_MODULE_URI + "getMessages";
    public static final String MESSAGE_MODULE_GETREADCOUNTS_URI = MESSAGE_MODULE_URI + "getReadCounts";
    public static final String MESSAGE_MODULE_GETSYNCTOPICS_URI = MESSAGE_MODULE_URI + "getSyncTopics";
    public static final String MESSAGE_MODULE_GETTOPICREADERS_URI = MESSAGE_MODULE_URI + "getTopicReaders";
    /**
     * The text "getTopics" on its own appears as a command a few lines down, and it is a prefix of
     * this one and of several others. Only the full strings tell these topic queries apart.
     */
    public static final String MESSAGE_MODULE_GETTOPICS4PREPARE_URI = MESSAGE_MODULE_URI + "getTopics4Prepare";
    public static final String MESSAGE_MODULE_GETTOPICSBYOFFSETANDLIMIT_URI = MESSAGE_MODULE_URI + "getTopicsByOffsetAndLimit";
    public static final String MESSAGE_MODULE_GETTOPICSBYTYPEFROMDB_URI = MESSAGE_MODULE_URI + "getTopicsByTypeFromDB";
    public static final String MESSAGE_MODULE_GETTOPICSBYTYPE_URI = MESSAGE_MODULE_URI + "getTopicsByType";
    public static final String MESSAGE_MODULE_GETTOPICS_URI = MESSAGE_MODULE_URI + "getTopics";
    public static final String MESSAGE_MODULE_GETWALLBOARDTOPIC_URI = MESSAGE_MODULE_URI + "getWallBoardTopic";
    public static final String MESSAGE_MODULE_JOINVOIP2SERVER_URI = MESSAGE_MODULE_URI + "joinVoip2Server";
    public static final String MESSAGE_MODULE_JOINWEBRTC2SERVER_URI = MESSAGE_MODULE_URI + "joinWebRTC2Server";
    /**
     * readTopicByMultiple starts with the text of readTopic on the next line. Both are message
     * module commands.
     */
    public static final String MESSAGE_MODULE_READTOPICBYMULTIPLE_URI = MESSAGE_MODULE_URI + "readTopicByMultiple";
    public static final String MESSAGE_MODULE_READTOPIC_URI = MESSAGE_MODULE_URI + "readTopic";
    public static final String MESSAGE_MODULE_REJECTVOIPINVITE_URI = MESSAGE_MODULE_URI + "rejectVoipInvite";
    public static final String MESSAGE_MODULE_REJECTWEBRTC2SERVER_URI = MESSAGE_MODULE_URI + "rejectWebRTC2Server";
    public static final String MESSAGE_MODULE_SENDMESSAGE_URI = MESSAGE_MODULE_URI + "sendMessage";
    public static final String MESSAGE_MODULE_SENDTOPIC_URI = MESSAGE_MODULE_URI + "sendTopic";
    /**
     * Its method text is "sendWallBoradTopic", while the getter above uses "WallBoard". Each
     * string must match exactly as written.
     */
    public static final String MESSAGE_MODULE_SENDWALLBORADTOPIC_URI = MESSAGE_MODULE_URI + "sendWallBoradTopic";
    public static final String MESSAGE_MODULE_STARTVOIP2SERVER_URI = MESSAGE_MODULE_URI + "startVoip2Server";
    public static final String MESSAGE_MODULE_STARTWEBRTC2SERVER_URI = MESSAGE_MODULE_URI + "startWebRTC2Server";
    public static final String MESSAGE_MODULE_TELLSERVERWEBRTCSTATEUPDATE_URI = MESSAGE_MODULE_URI + "tellServerWebRtcStateUpdate";
    public static final String MESSAGE_MODULE_UPLOADTOPICRES_URI = MESSAGE_MODULE_URI + "uploadTopicRes";

    /*笔记模块*/
    public static final String NOTE_MODULE_GETNOTES_URI = NOTE_MODULE_URI + "getNotes";
    /**
     * Note commands use the note prefix, for example "/lornevo/INoteModule/getNoteTimeLineData".
     */
    public static final String NOTE_MODULE_GETNOTETIMELINEDATA_URI = NOTE_MODULE_URI + "getNoteTimeLineData";
    public static final String NOTE_MODULE_GETSEARCHEDNOTE_URI = NOTE_MODULE_URI + "getSearchedNote";
    /**
     * getNoteComment and getNoteComments differ only by a final s. They are two commands.
     */
    public static final String NOTE_MODULE_GETNOTECOMMENT_URI = NOTE_MODULE_URI + "getNoteComment";
    public static final String NOTE_MODULE_GETNOTECOMMENTS_URI = NOTE_MODULE_URI + "getNoteComments";
    public static final String NOTE_MODULE_SENDNOTECOMMENT_URI = NOTE_MODULE_URI + "sendNoteComment";
    public static final String NOTE_MODULE_DELETENOTECOMMENT_URI = NOTE_MODULE_URI + "deleteNoteComment";
    public static final String NOTE_MODULE_DELETENOTE_URI = NOTE_MODULE_URI + "deleteNote";
    public static final String NOTE_MODULE_SENDREADTIME2SERVER_URI = NOTE_MODULE_URI + "sendReadTime2Server";
    /**
     * "getNote" is a prefix of "getNotes", "getNoteComment" and others in this group, so an exact
     * comparison is needed to single it out.
     */
    public static final String NOTE_MODULE_GETNOTE_URI = NOTE_MODULE_URI + "getNote";
    public static final String NOTE_MODULE_UPDATENOTE_URI = NOTE_MODULE_URI + "updateNote";
    public static final String NOTE_MODULE_SHARENOTE_URI = NOTE_MODULE_URI + "shareNote";


    //偏好模块
    public static final String PREFER_MODULE_DISABLESOUND_URI = PREFER_MODULE_URI + "disableSound";
    /**
     * The sound and vibration switches each have their own enable and disable command, four
     * strings in all.
     */
    public static final String PREFER_MODULE_DISABLEVIBRATION_URI = PREFER_MODULE_URI + "disableVibration";
    public static final String PREFER_MODULE_ENABLESOUND_URI = PREFER_MODULE_URI + "enableSound";
    public static final String PREFER_MODULE_ENABLEVIBRATION_URI = PREFER_MODULE_URI + "enableVibration";
    public static final String PREFER_MODULE_GETCHATFONTSIZE_URI = PREFER_MODULE_URI + "getChatFontSize";
    /**
     * The constant name drops a word, but the method text is "loadSoundPrefer2Runtime".
     */
    public static final String PREFER_MODULE_LOADPREFER2RUNTIME_URI = PREFER_MODULE_URI + "loadSoundPrefer2Runtime";
    public static final String PREFER_MODULE_SETCHATFONTSIZE_URI = PREFER_MODULE_URI + "setChatFontSize";

    /**
     * This becomes "/lornevo/IStorageModule/init". The load command on the next line uses the same
     * prefix.
     */
    public static final String STORAGE_MODULE_INIT_URI = STORAGE_MODULE_URI + "init";
    public static final String STORAGE_MODULE_LOAD_URI = STORAGE_MODULE_URI + "load";

    //session模块
    public static final String SESSION_MODULE_ADDPARTICIPANTS_URI = SESSION_MODULE_URI + "addParticipants";
    /**
     * Session commands are all built on "/lornevo/ISessionModule/", which covers sessions,
     * stickers, location chat and search.
     */
    public static final String SESSION_MODULE_ADDSUITTOMYSTICKERS_URI = SESSION_MODULE_URI + "addSuitToMyStickers";
    public static final String SESSION_MODULE_CHECKNEWVERSION_URI = SESSION_MODULE_URI + "checkNewVersion";
    public static final String SESSION_MODULE_CREATECHATBYTYPE_URI = SESSION_MODULE_URI + "createChatByType";
    /**
     * Group and single session creation are separate commands, alongside createChatByType just
     * above.
     */
    public static final String SESSION_MODULE_CREATEGROUPSESSION_URI = SESSION_MODULE_URI + "createGroupSession";
    public static final String SESSION_MODULE_CREATESINGLESESSION_URI = SESSION_MODULE_URI + "createSingleSession";
    public static final String SESSION_MODULE_DELETEONEPARTICIPANT_URI = SESSION_MODULE_URI + "deleteOneParticipant";
    public static final String SESSION_MODULE_DELETEPARTICIPANTS_URI = SESSION_MODULE_URI + "deleteParticipants";
    public static final String SESSION_MODULE_DELETESESSION_URI = SESSION_MODULE_URI + "deleteSession";
    public static final String SESSION_MODULE_DELETETOPICENTITY_URI = SESSION_MODULE_URI + "deleteTopicEntity";
    public static final String SESSION_MODULE_EXITLOCATIONCHAT_URI = SESSION_MODULE_URI + "exitLocationChat";
    public static final String SESSION_MODULE_GETALLLOCALTES_URI = SESSION_MODULE_URI + "getAllLocalTes";
    public static final String SESSION_MODULE_GETALLSTICKERCATEGORY_URI = SESSION_MODULE_URI + "getAllStickerCategory";
    public static final String SESSION_MODULE_GETALLSTICKERSUIT_URI = SESSION_MODULE_URI + "getAllStickerSuit";
    public static final String SESSION_MODULE_GETALLUNREADINFO_URI = SESSION_MODULE_URI + "getAllUnreadInfo";
    public static final String SESSION_MODULE_GETCATEGORYNUMSBYSEARCHUSER_URI = SESSION_MODULE_URI + "getCategoryNumsBySearchUser";
    public static final String SESSION_MODULE_GETDETAILTEBYID_URI = SESSION_MODULE_URI + "getDetailTeById";
    public static final String SESSION_MODULE_GETDOWNLOADSTICKERS_URI = SESSION_MODULE_URI + "getDownloadStickers";
    public static final String SESSION_MODULE_GETFREECHAT_URI = SESSION_MODULE_URI + "getFreeChat";
    public static final String SESSION_MODULE_GETMYSTICKERS_URI = SESSION_MODULE_URI + "getMyStickers";
    public static final String SESSION_MODULE_GETPARTICIPANTS_URI = SESSION_MODULE_URI + "getParticipants";
    public static final String SESSION_MODULE_GETSTICKERSUITBYCATEGORYID_URI = SESSION_MODULE_URI + "getStickerSuitByCategoryId";
    public static final String SESSION_MODULE_GETSUBUSERGROUPS_URI = SESSION_MODULE_URI + "getSubUserGroups";
    public static final String SESSION_MODULE_GETSUBUSERS_URI = SESSION_MODULE_URI + "getSubUsers";
    public static final String SESSION_MODULE_GETSUITBYID_URI = SESSION_MODULE_URI + "getSuitById";
    public static final String SESSION_MODULE_GETTOPICREADINFO_URI = SESSION_MODULE_URI + "getTopicReadInfo";
    public static final String SESSION_MODULE_ISLASTTEADMIN_URI = SESSION_MODULE_URI + "isLastTeAdmin";
    public static final String SESSION_MODULE_JOINLOCATIONCHAT_URI = SESSION_MODULE_URI + "joinLocationChat";
    /**
     * This ends in _URL but is built exactly like the _URI constants around it.
     */
    public static final String SESSION_MODULE_RECALLTOPIC_URL = SESSION_MODULE_URI + "recallTopic";
    public static final String SESSION_MODULE_REMOVESTICKERSUITFROMDB_URI = SESSION_MODULE_URI + "removeStickerSuitFromDB";
    public static final String SESSION_MODULE_REMOVESUITFROMMYSTICKERS_URI = SESSION_MODULE_URI + "removeSuitFromMyStickers";
    public static final String SESSION_MODULE_REPORTLOCATIONBYDISTANCE_URI = SESSION_MODULE_URI + "reportLocationByDistance";
    public static final String SESSION_MODULE_REPORTLOCATION_URI = SESSION_MODULE_URI + "reportLocation";
    public static final String SESSION_MODULE_RESETSESSIONUNREAD_URI = SESSION_MODULE_URI + "resetSessionUnread";
    /**
     * Several search commands here start with an upper-case letter. String comparison in Java is
     * case-sensitive, so "/lornevo/ISessionModule/SearchTopicsByKey" and a lower-case
     * "searchTopicsByKey" are two different strings. Keep the case exactly as written.
     */
    public static final String SESSION_MODULE_SEARCHDOCUMENTBYKEY_URI = SESSION_MODULE_URI + "SearchDocumentByKey";
    public static final String SESSION_MODULE_SEARCHHIGHTLIGHTKEY_URI = SESSION_MODULE_URI + "SearchHightLightKey";
    /**
     * These two use a lower-case start, unlike the upper-case search commands around them.
     * "searchMixDataByKey" on the next line is a prefix of this one, and "New" is the only
     * difference.
     */
    public static final String SESSION_MODULE_SEARCHMIXDATABYKEYNEW_URI = SESSION_MODULE_URI + "searchMixDataByKeyNew";
    public static final String SESSION_MODULE_SEARCHMIXDATABYKEY_URI = SESSION_MODULE_URI + "searchMixDataByKey";
    public static final String SESSION_MODULE_SEARCHNOTEORCOMMENTBYKEY_URI = SESSION_MODULE_URI + "SearchNoteOrCommentByKey";
    public static final String SESSION_MODULE_SEARCHTOPICSBYKEY_URI = SESSION_MODULE_URI + "SearchTopicsByKey";
    public static final String SESSION_MODULE_SEARCHUSERGROUPSBYKEY_URI = SESSION_MODULE_URI + "SearchUserGroupsByKey";
    /**
     * These two user searches keep a lower-case start, unlike SearchUsersOrAccountsByKey two lines
     * down.
     */
    public static final String SESSION_MODULE_SEARCHUSERSACROSSSUBGROUPS_URI = SESSION_MODULE_URI + "searchUsersAcrossSubgroups";
    public static final String SESSION_MODULE_SEARCHUSERSINUSERGROUP_URI = SESSION_MODULE_URI + "searchUsersInUserGroup";
    public static final String SESSION_MODULE_SEARCHUSERSORACCOUNTSBYKEY_URI = SESSION_MODULE_URI + "SearchUsersOrAccountsByKey";
    /**
     * The method text keeps the mixed case "SeqHadread", and it must stay that way to match.
     */
    public static final String SESSION_MODULE_SENDWHICHTOPICSEQHADREAD_URI = SESSION_MODULE_URI + "sendWhichTopicSeqHadread";
    public static final String SESSION_MODULE_SETADMINS_URI = SESSION_MODULE_URI + "setAdmins";
    public static final String SESSION_MODULE_STARTLOCATIONCHAT_URI = SESSION_MODULE_URI + "startLocationChat";
    public static final String SESSION_MODULE_STORESTICKERSUIT2DB_URI = SESSION_MODULE_URI + "storeStickerSuit2DB";
    public static final String SESSION_MODULE_SYNCDATA4NOTIFY_URI = SESSION_MODULE_URI + "syncData4Notify";
    public static final String SESSION_MODULE_SYNCPARTIESREAD4TOPICENTITY_URI = SESSION_MODULE_URI + "syncPartiesRead4TopicEntity";
    public static final String SESSION_MODULE_SYNCTOPICENTITYSANDURLENTITY_URI = SESSION_MODULE_URI + "syncTopicEntitysAndUrlEntity";
    public static final String SESSION_MODULE_TERMINATETOPICENTITY_URI = SESSION_MODULE_URI + "terminateTopicEntity";
    /**
     * The method text "updateDoNotDistrubValue2Server" is compared as written, so keep its
     * spelling.
     */
    public static final String SESSION_MODULE_UPDATEDONOTDISTRUBVALUE2SERVER_URI = SESSION_MODULE_URI + "updateDoNotDistrubValue2Server";
    public static final String SESSION_MODULE_UPDATELOCATIONCHAT_URI = SESSION_MODULE_URI + "updateLocationChat";
    public static final String SESSION_MODULE_UPDATESESSIONICON_URI = SESSION_MODULE_URI + "updateSessionIcon";
    public static final String SESSION_MODULE_UPDATESESSION_URI = SESSION_MODULE_URI + "updateSession";
    /**
     * "updateSessonInfo" is a different string from "updateSession" above it, and it is not a
     * prefix match for it. These are three separate update commands with updateSessionIcon.
     */
    public static final String SESSION_MODULE_UPDATESESSONINFO_URI = SESSION_MODULE_URI + "updateSessonInfo";

    //用户组模块
    public static final String USERGROUPS_MODULE_GETUSERSGROUPSBYUGID_URI = USERGROUPS_MODULE_URI + "getUsersGroupsByUGId";

    //公共用户组模块
    public static final String PUBLIC_USERGROUPS_GETPUBLICUSERGROUPS_URI = PUBLIC_USERGROUPS_MODULE_URI + "getPublicUserGroups";
    /**
     * These three commands use the public group prefix, so they give values such as
     * "/lornevo/IPublicUserGroupModule/joinUserGroups".
     */
    public static final String PUBLIC_USERGROUPS_JOINUSERGROUPS_URI = PUBLIC_USERGROUPS_MODULE_URI + "joinUserGroups";
    /**
     * The method text here is singular, "leaveUserGroup", while the join command uses
     * "joinUserGroups".
     */
    public static final String PUBLIC_USERGROUPS_LEAVEUSERGROUP_URI = PUBLIC_USERGROUPS_MODULE_URI + "leaveUserGroup";

}
