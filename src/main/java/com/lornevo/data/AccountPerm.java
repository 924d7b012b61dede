/*
 * Holds two nullable integer permission flags for an account and moves them to and from a Gson
 * JsonObject under the short keys kept in the FIELD_ constants. The ALLOW and DENNY constants give
 * the values 1 and 0 that the flags are compared with. fromJsonObject and toJsonObject are written
 * as a pair: the writer emits both keys even when a flag is null, and the reader skips null or
 * absent keys. A round trip therefore keeps a null flag null instead of turning it into 0.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 账户权限
 */

public class AccountPerm implements Serializable {
    private static final long serialVersionUID = 683419178813956221L;
    /**
     * 是否允许位置提醒自定义提示
     */
    private Integer  locationAlertUserDefine;
    /**
     * 允许搜索企业关系 1
     * 不允许 0
     */
    private Integer  searchInCompanyRelation;

    /**
     * 位置提醒自定义实例值
     */
    public static final int LOCATIONALERTUSERDEFINE_ALLOW = 1;
    public static final int LOCATIONALERTUSERDEFINE_DENNY = 0;
    public static final int SEARCHINCOMPANYRELATION_ALLOW = 1;
    public static final int SEARCHINCOMPANYRELATION_DENNY = 0;


    /**
     * 位置提醒自定义字段
     */
    public static  final  String FIELD_FIRM_PERMISSION_LOCATIONALERTUSERDEFINE = "defla";

    /**
     * 允许企业用户搜索企业关系
     */
    public static  final String FIELD_FIRM_PERMISSION_SEARCHINCOMPANYRELATION="scr";




    public Integer getLocationAlertUserDefine() {
        return locationAlertUserDefine;
    }

    public void setLocationAlertUserDefine(Integer locationAlertUserDefine) {
        this.locationAlertUserDefine = locationAlertUserDefine;
    }

    public Integer getSearchInCompanyRelation() {
        return searchInCompanyRelation;
    }

    public void setSearchInCompanyRelation(Integer searchInCompanyRelation) {
        this.searchInCompanyRelation = searchInCompanyRelation;
    }

    /**
     * Updates only the keys that are present and not JSON null, so a missing or null key leaves
     * the current value in place. A non-numeric value makes getAsInt throw, and nothing here
     * catches it.
     */
    public void fromJsonObject(JsonObject jsonEmployee) {
        if (jsonEmployee != null && jsonEmployee.isJsonObject()) {

            JsonElement locationAlertUserDefine_e = jsonEmployee.get(FIELD_FIRM_PERMISSION_LOCATIONALERTUSERDEFINE);
            if (locationAlertUserDefine_e != null && !locationAlertUserDefine_e.isJsonNull()) {
                locationAlertUserDefine = locationAlertUserDefine_e.getAsInt();
            }

            JsonElement searchInCompanyRelation_e = jsonEmployee.get(FIELD_FIRM_PERMISSION_SEARCHINCOMPANYRELATION);
            if (searchInCompanyRelation_e != null && !searchInCompanyRelation_e.isJsonNull()) {
                searchInCompanyRelation = searchInCompanyRelation_e.getAsInt();
            }
        }
    }

    /**
     * Always writes both keys. Gson's addProperty stores a null Integer as JSON null, so with
     * locationAlertUserDefine 1 and searchInCompanyRelation unset the result is
     * {"defla":1,"scr":null}.
     */
    public JsonObject toJsonObject() {
        JsonObject msgObject = new JsonObject();


        msgObject.addProperty(FIELD_FIRM_PERMISSION_LOCATIONALERTUSERDEFINE, locationAlertUserDefine);
        msgObject.addProperty(FIELD_FIRM_PERMISSION_SEARCHINCOMPANYRELATION, searchInCompanyRelation);


        return msgObject;
    }

}
