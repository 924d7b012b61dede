/*
 * Declares the session operations a network module provides: creating group, single and typed
 * chats, editing participants, names, icons and admins, keyword searches over topics, documents,
 * notes, users and groups, read-state and location reporting, stickers, and browsing of the
 * contact tree. It extends IModule, and every method declares MException, so callers must be ready
 * for a failure from any of them. Several methods carry @DontCareDisconnect. The interface sets no
 * call order between its methods. Paging is given either as pageIndex/pageSize or as start/size
 * pairs, depending on the method.
 */
package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.data.AcuVersion;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.EntityData;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.MarkerUser;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.SingleSession;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.Event;

import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.brivonix.IModule;
import org.util.SortedMap;

/**
 * 负责session的创建，删除成员等相关功能
 */
public interface ISessionModule extends IModule {

    /**
     * 创建组session
     * @param name session名称
     * @param users 组的成员
     */
    Session createGroupSession(String name, SimpleUser[] users)throws MException;
    /**
     * 创建单人session
     * @param otherSide
     */
    SingleSession createSingleSession(SimpleUser otherSide) throws MException;

    /**
     * 根据当前关键词搜索相关信息
     * @param name 传入的关键词
     * @param pageIndex 当前页数
     * @param pageSize 要求返回的数目
     */
    HashMap<String,Object> SearchTopicsByKey(String name, int pageIndex, int pageSize) throws MException;
    /**
     * 根据当前关键词搜索相关信息
     * @param name 传入的关键词
     * @param pageIndex 当前页数
     * @param pageSize 要求返回的数目
     */
    List<DocumentDao> SearchDocumentByKey(String name, int pageIndex, int pageSize) throws MException;
    /**
     * 根据当前关键词搜索相关信息
     * @param name 传入的关键词
     * @param pageIndex 当前页数
     * @param pageSize 要求返回的数目
     */
    List<NoteMessage> SearchNoteOrCommentByKey(String name, int pageIndex, int pageSize) throws MException;
    /**
     * 拿到搜索文件列表中高亮显示文字
     * @param pathName 文件名
     * @param key 关键词
     */
    List<String> SearchHightLightKey(String pathName,String key) throws MException;

    /**
     * Takes the same keyword and paging parameters as the search methods above it, but returns
     * user groups instead of topics, documents or notes.
     */
    List<SimpleUserGroup> SearchUserGroupsByKey(String name, int pageIndex, int pageSize) throws MException;

    /**
     * Adds a searchUser flag to the usual keyword and paging parameters; whichever way the flag is
     * set, results come back as SimpleUser items.
     */
    List<SimpleUser> SearchUsersOrAccountsByKey(String name, int pageIndex, int pageSize, boolean searchUser ) throws MException;

    /**
     * 根据网络传过来的当前Session回传的内容将本地的信息进行更新
     * @param session
     */
    void updateSession(String name, Session session) throws MException ;

    /**
     * 返回当前用户下所有的本地topicEntity实体
     */
    @DontCareDisconnect
    SortedMap<String,TopicEntity> getAllLocalTes() throws MException;

    /**
     * 返回当前sessionId标示的topicEntity的详细信息
     * @param userId
     */
    TopicEntity getDetailTeById(String userId) throws MException;

    /**
     * 添加参与者成员接口
     * @param sessionId
     * @param userIds
     * @param userGroupIds
     */
    HashMap<String, SortedMap<String, ContactUserGroup>> addParticipants(String sessionId, String[] userIds, String[] userGroupIds) throws MException;

    /**
     * 获取当前session所有的参与方角色
     * @param sessionId
     */
    List<SimpleObject> getParticipants(String sessionId, int start, int END) throws MException;

    /**
     * 删除一个session成员
     * @param sessionId
     * @param userId
     * @param comment
     */
    void deleteOneParticipant(String sessionId, String userId, String comment) throws MException;

    /**
     * 删除一组session成员
     * @param sessionId
     * @param userIds
     * @param userGrpIds
     */
    void deleteParticipants(String sessionId, String[] userIds, String[] userGrpIds) throws MException;

    /**
     * 更改session名称和topicEntity名称，返回更改后的topicEntity信息
     */
    TopicEntity updateSessonInfo(String sessionId, String name) throws MException;

    /**
     * 更改session图标和topicEntity图标，返回更改后的topicEntity信息
     * @param sessionId
     * @param icons
     * @param iconName
     */
    TopicEntity updateSessionIcon(String sessionId, HashMap<String, String> icons, String iconName) throws MException;

    /**
     * 设置某些成员为管理员
     * @param sessionId
     * @param userIds
     */
    TopicEntity setAdmins(String sessionId, String[] userIds) throws MException;

    /**
     * 传递死讯到服务器
     * @param topicEntity
     */
    void terminateTopicEntity(TopicEntity topicEntity) throws MException;

    /**
     * 撤回一条topic
     * @param topicEntity
     * @param topic
     */
    Topic recallTopic(TopicEntity topicEntity, Topic topic) throws MException;
    /**
     * 删除本地topicEntity信息
     * @param topicEntity
     */
    void deleteTopicEntity(TopicEntity topicEntity, String[] userIds) throws MException;

    /**
     * Takes the whole Session, unlike deleteTopicEntity above, which works on a TopicEntity plus
     * an array of user ids.
     */
    void deleteSession(Session session) throws MException;
    //每次用户最终阅读到消息都要获取一下
    @DontCareDisconnect
    void sendWhichTopicSeqHadread(TopicEntity topicEntity) throws MException;
    /**
     * 向服务器回传需要更新的Session
     * @param session
     */
    void resetSessionUnread(Session session) throws MException;

    /**
     * 新版本-拿到M端的版本信息，与服务器进行对比看版本是否更新
     * @throws MException
     */
    AcuVersion checkNewVersion(String platform) throws MException;

    /**
     * Takes a list of TopicRead entries and returns a list of the same type, so read state is
     * passed in and handed back per topic entity.
     */
    List<TopicRead> syncPartiesRead4TopicEntity(List<TopicRead> topicReads) throws MException;

    @DontCareDisconnect
    TopicRead getTopicReadInfo(String sessionId, String topicId) throws MException;

    /**
     * Batch call over an array of EntityData; the result maps String keys to untyped Object
     * values, so callers must know the value type stored under each key.
     */
    @DontCareDisconnect
    HashMap<String, Object> syncTopicEntitysAndUrlEntity(EntityData[] entityDatas) throws MException;

    /**
     * Takes the same EntityData array as the previous sync, but here each key maps to a list of
     * message center Event objects.
     */
    @DontCareDisconnect
    HashMap<String, List<Event>> syncData4Notify(EntityData[] entities) throws MException;

    /**
     * Reports one position as two doubles, latitude first, and returns nothing.
     */
    @DontCareDisconnect
    void reportLocation(double latitude, double longitude) throws MException;

    /**
     * Batch form of reportLocation: besides the current coordinates it takes an array of
     * LocationEntity, an account id and a boxed Long time, which may therefore be null.
     */
    @DontCareDisconnect
    void reportLocationByDistance(LocationEntity[] entities, String accountId, double latitude, double longitude, Long time) throws MException;

    /**
     * 拿到自由聊天组
     * @return 组信息
     * @throws MException
     */
    SortedMap<String, ContactUserGroup> getFreeChat() throws MException;

    /**
     * Mixed search that returns values of any type per key, while searchMixDataByKey below returns
     * only Integer values per key.
     */
    HashMap<String, Object> searchMixDataByKeyNew(String key) throws MException;

    /**
     * Takes only a key, with no paging parameters, unlike the single-kind searches above.
     */
    HashMap<String, Integer> searchMixDataByKey(String key) throws MException;

    /**
     * Takes no arguments and returns suits in the org.util SortedMap, the same map type used by
     * getDownloadStickers and the paged sticker queries below.
     */
    SortedMap<String,StickerSuit> getMyStickers () throws MException;

    SortedMap<String,StickerSuit> getDownloadStickers () throws MException;

    /**
     * 拿到当前贴纸信息通过贴纸ID
     * @param id
     */
    StickerSuit getSuitById(String id)throws MException;

    /**
     * 获取所有的贴纸种类
     */
    SortedMap<String, StickerCategory> getAllStickerCategory() throws MException;

    /**
     * 通过类别ID来搜索当前这个种类下的所有贴纸包
     *
     * @param categoryId
     * @param start
     * @param END
     */
    SortedMap<String,StickerSuit> getStickerSuitByCategoryId(String categoryId,int start,int END) throws MException;

    /**
     * 获取所有的class 贴纸包
     * @param start
     * @param pageSize
     */
    SortedMap<String,StickerSuit> getAllStickerSuit (int start,int pageSize)throws MException;

    /**
     * 修改用户是否勿扰
     *
     * @param sessionId
     * @param setEanble
     */
    void updateDoNotDistrubValue2Server(String sessionId, boolean setEanble) throws MException;
    /**
     * 添加当前贴纸包
     * @param suitId
     */
    boolean addSuitToMyStickers (String suitId) throws MException;
    /**
     * 移除当前贴纸包
     * @param suitId
     */
    boolean removeSuitFromMyStickers (String suitId)throws MException;

    /**
     * 获取搜索用户时各类别对应的数目
     * @param users
     * @param userGroups
     * @param sessionId
     */
    HashMap<String,Integer> getCategoryNumsBySearchUser(String[] users,String[] userGroups,String sessionId) throws MException;

    /**
     * 往本地存贴纸包信息
     * @param suit
     */
    void storeStickerSuit2DB(StickerSuit suit) throws MException;

    /**
     * 移除本地贴纸包
     * @param suitId
     */
    boolean removeStickerSuitFromDB(String suitId) throws MException;

    /**
     * Returns a boxed Boolean, so an implementation may answer null as well as true or false.
     */
    Boolean isLastTeAdmin(String sessionId) throws MException;

    /**
     * Pages through users under group ugid, starting at offset from and returning up to size
     * entries; the recusive, searchAccount and key arguments shape which users come back, keyed by
     * String.
     */
    SortedMap<String,ContactUser> getSubUsers(final String ugid,final int from,
                                              final int size, boolean recusive,boolean searchAccount,String key)throws MException;

    /**
     * Uses the same from/size paging as getSubUsers, but lists child groups of group_id filtered
     * by key, with no recursion or account flag.
     */
    SortedMap<String,ContactUserGroup> getSubUserGroups(final String group_id,final int from,
                                                        final int size, String key)throws MException;

    /**
     * Searches several subgroups at once from arrays of user and user group ids, and takes a level
     * argument that getSubUsers lacks.
     */
    SortedMap<String,ContactUser> searchUsersAcrossSubgroups(final String[] subUsers, final String[] subUGroups,final String key,final int from,
                                                             final int size, boolean searchAccount, final int level)throws MException;

    /**
     * Single-group counterpart of searchUsersAcrossSubgroups: it takes one ugid instead of id
     * arrays, and no level.
     */
    SortedMap<String,ContactUser> searchUsersInOneUserGroup(final String ugid, final String key, final int from, final int size, boolean searchAccount)throws MException;

    /**
     * Starting and joining a location chat both take a chat id and the caller's coordinates, and
     * both return the chat's markers keyed by String.
     */
    SortedMap<String,MarkerUser> startLocationChat(String chatId, double latitude, double longitude) throws MException;

    SortedMap<String,MarkerUser> joinLocationChat(String chatId, double latitude, double longitude) throws MException;

    /**
     * Pushes a new position for an ongoing location chat and returns nothing.
     */
    void updateLocationChat(String chatId, double latitude, double longitude) throws MException;

    /**
     * Unlike the other location-chat calls, this one takes boxed Double coordinates with longitude
     * before latitude, so argument order must be checked at every call site.
     */
    void exitLocationChat(String chatId, Double longitude, Double latitude) throws MException;

    /**
     * Creates a chat of the given chatType from arrays of user and group ids plus a free-form args
     * map, and returns the resulting TopicEntity rather than a Session.
     */
    public TopicEntity createChatByType(String name, String chatType, String[] users, String[] userGroups, HashMap<String, Object> args) throws MException;
}
