package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 文档信息（笔记、主题）
 */
public class DocumentDao extends DataObject {
    /**
     * These are the JSON keys read by fromJonsObject2Document. They are not final, so reassigning
     * one changes what parsing looks up.
     */
    public static String FIELD_ID = "id";
    public static String FIELD_CONTENT = "content";
    public static String FIELD_NAME = "name";
    public static String FIELD_FILENAME = "filename";
    public static String FIELD_DESP = "desp";
    public static String FIELD_CREATETIME = "createTime";
    public static String FIELD_CONTENTTYPE = "contentType";
    public static String FIELD_TITLE = "title";
    public static String FIELD_INDEXTYPE = "indexType";
    public static String FIELD_USER = "user";
    public static String FIELD_TEID = "teid";
    public static String FIELD_USERNAME = "userName";
    public static String FIELD_ICON = "icon";
    public static String FIELD_TERMINAL = "terminal";
    public static String FIELD_TYPE = "type";
    public static String FIELD_SEQ = "seq";
    public static String FIELD_ISDELETED = "deleted";

    public static int TYPE_NOTE = 1; // 笔记
    public static int TYPE_TOPIC = 10; // 主题
    public static String INDEXTTYPE_NOTE = "note";
    public static String INDEXTTYPE_TOPIC = "topic";

    private String indexType;

    /**
     * 查询内容高亮的
     */
    private String searchedHighLightContent;

    /**
     * 标题
     */
    private String name;

    private String fileName;

    private long seq;

    /**
     * 简介
     */
    private String desp;

    /**
     * 创建时间
     */
    private long createTime;

    private String id;

    /**
     * 类型
     */
    private String contentType;
    /**
     * 用户
     */
    private SimpleUser user;

    private String teid;

    private String userName;

    private String icon;

    /**
     * 终端
     */
    private String terminal;

    /**
     * 标题
     */
    private String title;

    private int type;

    /**
     * 是否已删除
     */
    private boolean isDeleted;

    /**
     * 不带参的构造方法
     */
    public DocumentDao() {

    }

    /**
     * getIndextype：获取indexType方法
     *
     * @return indexType
     */
    public String getIndextype() {
        return indexType;
    }

    /**
     * 获取desp方法
     *
     * @return desp
     */
    public String getDesp() {
        return desp;
    }

    /**
     * getCreateTime：获取createTime方法
     *
     * @return createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * getTitle：获取title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * getUserName：获取userName
     *
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * getIcon：获取icon
     *
     * @return icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 获取user方法
     *
     * @return user
     */
    public SimpleUser getUser() {
        return user;
    }

    /**
     * getFileName：获取fileName
     *
     * @return fileName
     */
    public String getFileName() {
        // Comes from content.filename; a top-level filename key is ignored.
        return fileName;
    }

    /**
     * getTeid：获取teid
     *
     * @return teid
     */
    public String getTeid() {
        return teid;
    }

    /**
     * getId：获取id
     *
     * @see com.lornevo.data.DataObject#getId()
     */
    @Override
    public String getId() {
        // Overrides DataObject's id with this class's own field, which only parsing sets.
        return id;
    }

    /**
     * getSeq：获取seq
     *
     * @return seq
     */
    public long getSeq() {
        return seq;
    }

    /**
     * getSearchedHighLightContent：获取searchedHighLightContent
     *
     * @return searchedHighLightContent
     */
    public String getSearchedHighLightContent() {
        // Comes from content.content, not from a top-level key.
        return searchedHighLightContent;
    }

    /**
     * getName：获取name
     *
     * @return name
     */
    public String getName() {
        // Comes from content.name; a top-level name key is ignored.
        return name;
    }

    /**
     * getIsDeleted: 获取isDeleted
     *
     * @return isDeleted
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * 从JsonObject类型解析
     *
     * @param obj
     */
    public void fromJonsObject2Document(JsonObject obj) {
        // Fields are only ever set here, since there are no setters. Absent keys leave earlier
        // values in place.
        if (obj == null || !obj.isJsonObject())
            return;
        // Unlike in Category, a key present with JSON null is not skipped, and getAsString and
        // similar calls throw on it.
        JsonElement elem = obj.get(FIELD_INDEXTYPE);
        if (elem != null)
            indexType = elem.getAsString();
        // content is a nested object whose own content, name and filename keys fill
        // searchedHighLightContent, name and fileName. Those keys are not read at the top level,
        // and non-object content is skipped.
        elem = obj.get(FIELD_CONTENT);
        JsonObject gset = null;
        if (elem != null && elem.isJsonObject()) {
            gset = elem.getAsJsonObject();
            if (gset != null) {
                elem = gset.get(FIELD_CONTENT);
                if (elem != null)
                    searchedHighLightContent = elem.getAsString();

                elem = gset.get(FIELD_NAME);
                if (elem != null)
                    name = elem.getAsString();
                elem = gset.get(FIELD_FILENAME);
                if (elem != null)
                    fileName = elem.getAsString();
            }
        }

        elem = obj.get(FIELD_DESP);
        if (elem != null)
            desp = elem.getAsString();

        // createTime and seq are read as longs, so a non-numeric value makes getAsLong throw.
        elem = obj.get(FIELD_CREATETIME);
        if (elem != null)
            createTime = elem.getAsLong();

        elem = obj.get(FIELD_ID);
        if (elem != null)
            id = elem.getAsString();

        // user is parsed only when it is a JSON object; any other value leaves user unchanged.
        elem = obj.get(FIELD_USER);
        if (elem != null && elem.isJsonObject()) {
            SimpleUser user = new SimpleUser();
            user.fromJsonObject(elem.getAsJsonObject());
            this.user = user;
        }

        elem = obj.get(FIELD_TEID);
        if (elem != null)
            teid = elem.getAsString();

        elem = obj.get(FIELD_TYPE);
        if (elem != null)
            type = elem.getAsInt();

        elem = obj.get(FIELD_CONTENTTYPE);
        if (elem != null)
            contentType = elem.getAsString();

        elem = obj.get(FIELD_TERMINAL);
        if (elem != null)
            terminal = elem.getAsString();

        elem = obj.get(FIELD_TITLE);
        if (elem != null)
            title = elem.getAsString();

        elem = obj.get(FIELD_ICON);
        if (elem != null)
            icon = elem.getAsString();

        elem = obj.get(FIELD_USERNAME);
        if (elem != null)
            userName = elem.getAsString();

        elem = obj.get(FIELD_SEQ);
        if (elem != null)
            seq = elem.getAsLong();

        // The JSON key is deleted, not isDeleted; when it is absent, a new object reads false.
        elem = obj.get(FIELD_ISDELETED);
        if (elem != null)
            isDeleted = elem.getAsBoolean();
    }
}
