/*
 * Fetches the public user groups from the server and marks each group whose id appears in the
 * response's joined list, and sends join and leave requests for a single group. Each method builds
 * a URL under the /usergroup root, sends it with HttpConnUtil and checks the reply with
 * JsonUtil.parseResponseData. An IOException is rethrown as an MException with a code for each
 * operation.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.PublicUserGroup;
import com.lornevo.modules.net.IPublicUserGroupModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.exception.MException;

public class PublicUserGroupModuleImpl implements IPublicUserGroupModule {

    /**
     * Fixed at construction from the configured server, like the other request roots.
     */
    private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/usergroup";

    private final String json_key_ugs = "usergroups";
    private final String json_key_joined = "joined";

    public PublicUserGroupModuleImpl() {
    }

    @Override
    public List<PublicUserGroup> getPublicUserGroups(String ugid) throws MException {
        try {
            String pubUrl = REQUEST_MAPPING_ROOT + "/public";
            // A null or empty ugid requests the plain public list. Otherwise, for example, ugid
            // abc requests /usergroup/public?ugid=abc.
            if (ugid == null || ugid.length() <= 0) {
                pubUrl = REQUEST_MAPPING_ROOT + "/public";
            } else {
                pubUrl = REQUEST_MAPPING_ROOT + "/public?ugid=" + ugid;
            }
            String body = HttpConnUtil.doGetRequest(pubUrl);
            JsonObject resultObject = JsonUtil.parseResponseData(body);

            // The joined ids are collected first so that each group can be checked against them as
            // it is built. A missing or non-array joined member simply marks nothing.
            JsonElement joinedElement = resultObject.get(json_key_joined);
            List<String> alreadyJoined = new ArrayList<>();
            if (joinedElement != null && joinedElement.isJsonArray()) {
                JsonArray joinedArray = joinedElement.getAsJsonArray();
                for(int i=0; i<joinedArray.size(); i++) {
                    alreadyJoined.add(joinedArray.get(i).getAsString());
                }
            }

            // When usergroups is missing or not an array, the method returns
            // Collections.emptyList(), which is immutable, so callers must not add to the result
            // in that case.
            List<PublicUserGroup> pugs = Collections.emptyList();
            JsonElement ugsElement = resultObject.get(json_key_ugs);
            if (ugsElement != null && ugsElement.isJsonArray()) {
                JsonArray ugsArray = ugsElement.getAsJsonArray();
                pugs = new ArrayList<>(ugsArray.size());
                for(int i=0; i<ugsArray.size(); i++) {
                   JsonElement itemJsonElement = ugsArray.get(i);
                    // Entries that are not objects are skipped silently rather than failing the
                    // call.
                    if (itemJsonElement.isJsonObject()) {
                        PublicUserGroup pug = new PublicUserGroup();
                        pug.fromJsonObject(itemJsonElement.getAsJsonObject());

                        // This is a linear search of the joined list for each group, matching by
                        // exact string equality of the ids.
                        if (alreadyJoined.contains(pug.getId())) {
                            pug.setAlreadyJoined(true);
                        }

                        pugs.add(pug);
                    }
                }
            }
            return pugs;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20501, e.getMessage());
        }
    }

    @Override
    public void joinUserGroups(String ugId, String validation) throws MException {
        try {
            // A null validation is sent as an empty body; any other value is posted as given.
            String body = validation;
            if (body == null) {
                body = "";
            }
            JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT + "/" + ugId + "/join", null, body));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20502, e.getMessage());
        }
    }

    @Override
    public void leaveUserGroup(String ugId) throws MException {
        try {
            // Leaving uses a DELETE on ugId/leave. The reply is parsed only for its exceptions and
            // then dropped.
            JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + "/"+ugId + "/leave"));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20503, e.getMessage());
        }
    }
}
