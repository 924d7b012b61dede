/*
 * Request model for a feedback report: a log reference, contact info, a suggestion text, a
 * reserved info string and a list of attached resources. Each field has a plain getter and setter
 * with no checks, so any value can be null until set. The nested ResourcesBean describes one
 * resource, and both toString methods print every field.
 */
package com.lornevo.http.feedback;

import java.util.List;

public class FeedbackRequest {


    /**
     * logRid : logRid-4614c580-fdec-42bb-8a55-8ab0d0df29f2
     * suggestion : message body
     * reserved : android17,sysVer:7.1.1,appVer:v3.0
     * resources : [{"trid":"resource-ca3bcf85-e8e8-4b0e-bf6a-b5b73365211e","rid":"log-e296f03b-9fb4-4490-ba30-5b075e630045.sql","type":"file"}]
     */

    private String logRid;
    /**
     * Not shown in the sample above; it is set independently of the other fields.
     */
    private String contactInfo;
    private String suggestion;
    private String reserved;
    /**
     * Null until setResources is called; the list is stored as given, not copied.
     */
    private List<ResourcesBean> resources;

    public String getLogRid() {
        return logRid;
    }

    public void setLogRid(String logRid) {
        this.logRid = logRid;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public List<ResourcesBean> getResources() {
        return resources;
    }

    public void setResources(List<ResourcesBean> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        // The resources list is printed through each element's ResourcesBean.toString, and a null
        // list prints as "null".
        return "FeedbackRequest{" +
                "logRid='" + logRid + '\'' +
                ", contactInfo='" + contactInfo + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", reserved='" + reserved + '\'' +
                ", resources=" + resources +
                '}';
    }

    /**
     * One attached resource with trid, rid and type strings, matching the sample resource entry.
     */
    public static class ResourcesBean {
        /**
         * trid : resource-ca3bcf85-e8e8-4b0e-bf6a-b5b73365211e
         * rid : log-e296f03b-9fb4-4490-ba30-5b075e630045.sql
         * type : file
         */

        private String trid;
        private String rid;
        private String type;

        public String getTrid() {
            return trid;
        }

        public void setTrid(String trid) {
            this.trid = trid;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "ResourcesBean{" +
                    "trid='" + trid + '\'' +
                    ", rid='" + rid + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
