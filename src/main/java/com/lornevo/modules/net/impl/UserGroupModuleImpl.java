/*
 * Loads one page of a user group's participants as a map that holds both users and nested user
 * groups. It sends a single GET to the group's users endpoint with the user-group offset, user
 * offset, limit and needug flag. It checks that each participant carries a targetId_Info object
 * with a type, then builds a SimpleUser or SimpleUserGroup from that object. Any malformed
 * participant fails the whole call with code 20104.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.modules.net.IUserGroupModule;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.exception.MException;
import org.util.SortedMap;

public class UserGroupModuleImpl implements IUserGroupModule {

    @Override
    public SortedMap<String, SimpleObject> getUsersGroupsByUGId(String ugId, int startUGGId, int startUId, int limit, boolean needUGDetail) throws MException {
        try {
            // For example, ugId g1, offsets 0 and 0, limit 50 and needUGDetail true append
            // /g1/users?ugoffset=0&uoffset=0&limit=50&needug=true to REQUEST_MAPPING_ROOT.
            String body = HttpConnUtil.doGetRequest(REQUEST_MAPPING_ROOT + "/" + ugId + "/users?ugoffset=" +startUGGId + "&uoffset=" +startUId + "&limit=" +limit + "&needug=" + (needUGDetail ? "true" : "false"));
            JsonObject resultObject = JsonUtil.parseResponseData(body);

            if (resultObject == null || !resultObject.isJsonObject()) {
                throw new MException(20104, "Invalid JSON from server response");
            }

            JsonElement usergroupsElement = resultObject.get("participants");

            if (null == usergroupsElement || !usergroupsElement.isJsonArray()) {
                throw new MException(20104, "Invalid JSON from server response");
            }

            // This stays null for an empty participants array; the loop then does not run and the
            // return line swaps in a new empty map, so callers never receive null.
            SortedMap<String, SimpleObject> dataMap = null;
            JsonArray usergroupsArray = usergroupsElement.getAsJsonArray();
            if (usergroupsArray.size() > 0) {
                dataMap = new SortedMap<>(usergroupsArray.size());
            }
            for (int i = 0; i < usergroupsArray.size(); i++) {
                JsonElement tmpJsonElement = usergroupsArray.get(i);
                // Every structural problem in a participant, whether it is not an object, lacks
                // targetId_Info or has no type, aborts the page instead of skipping that entry.
                if (!tmpJsonElement.isJsonObject()) {
                    throw new MException(20104, "Invalid JSON from server response");
                }

                JsonElement targetElement = tmpJsonElement.getAsJsonObject().get("targetId_Info");
                if (targetElement == null || !targetElement.isJsonObject()) {
                    throw new MException(20104, "Invalid JSON from server response");
                }

                JsonObject target_Info_json = targetElement.getAsJsonObject();
                JsonElement typeJsonElement = target_Info_json.get("type");
                if (typeJsonElement == null) {
                    throw new MException(20104, "Invalid JSON from server response");
                }
                // "1" is a user, "2" a nested user group
                String type = typeJsonElement.getAsString();
                // A type other than 1 or 2 is ignored without error. Users are keyed by getId and
                // groups by getUserGroupId in the same map, so a user and a group with equal id
                // strings share one key.
                if (type.equals("1")) {
                    SimpleUser user = new SimpleUser();
                    user.fromJsonObject(target_Info_json);
                    dataMap.put(user.getId(), user);
                } else if (type.equals("2")){
                    SimpleUserGroup userGroup = new SimpleUserGroup();
                    userGroup.fromJsonObject(target_Info_json);
                    dataMap.put(userGroup.getUserGroupId(), userGroup);
                }
            }
            return dataMap == null? new SortedMap<String, SimpleObject>(0) : dataMap;
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures use the same code 20104 as malformed responses, with the
            // IOException's message carried over.
            throw new MException(20104, e.getMessage());
        }
    }
}
