package com.lornevo.activities.module;

import java.io.Serializable;
import java.util.List;

/**
 * Response of GET /rest/apis/chat/documents: a result code (1 = success) and the documents
 * (pictures, videos, files) posted in a session, newest first.
 */
public class MediaFileData implements Serializable {

    private int code;
    private List<DocumentsBean> documents;

    public int getCode() {
        return code;
    }

    public List<DocumentsBean> getDocuments() {
        return documents;
    }

    /** One posted document: the topic that carried it and its uploaded resource. */
    public static class DocumentsBean implements Serializable {
        private String id;
        private String teid;
        private String contentType;
        private long createTime;
        private UserBean user;
        private ContentBean content;

        public String getId() {
            return id;
        }

        public String getTeid() {
            return teid;
        }

        public String getContentType() {
            return contentType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public UserBean getUser() {
            return user;
        }

        public ContentBean getContent() {
            return content;
        }
    }

    /** The sender of a document. */
    public static class UserBean implements Serializable {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /** The uploaded resource: its id, thumbnail id, file name, byte length, seconds, caption. */
    public static class ContentBean implements Serializable {
        private String rid;
        private String trid;
        private String name;
        private long length;
        private int duration;
        private String caption;

        public String getRid() {
            return rid;
        }

        public String getTrid() {
            return trid;
        }

        public String getName() {
            return name;
        }

        public long getLength() {
            return length;
        }

        public int getDuration() {
            return duration;
        }

        public String getCaption() {
            return caption;
        }
    }
}
