/*
 * Client for URL-entity endpoints under the chat server's /rest/apis/url/ path, plus two reads
 * from other URLs. Each method builds a URL from REQUEST_MAPPING_ROOT and an id, sends a GET, POST
 * or DELETE through HttpConnUtil, and passes the body to a JSON parser. Where an entity is
 * expected, a new UrlEntity is filled from the "ue" object of the response. POST bodies come from
 * private helpers that parse each id string as JSON, so numeric ids become JSON numbers.
 * IOExceptions are wrapped in MException with a per-operation code, and some server MException
 * codes are swallowed as success.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.Launcher;
import com.lornevo.data.ServicePerDao;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.modules.net.ILauncherModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class LauncherModuleImpl implements ILauncherModule {
    /**
     * Evaluated once when each instance is constructed, so a server changed in Conf afterwards is
     * not seen by an existing instance.
     */
    private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/rest/apis/url/";

    @Override
    public Launcher addLauncher(UrlEntity urlEntity) throws MException {
        return null;
    }
    
    @Override
    public SortedMap<String, UrlEntity> getAllLocalUes() throws MException {
        return null;

    }

    /**
     * Sends the DELETE only when the entity has no teId; a non-null, non-empty teId returns at
     * once without any request. IOException becomes 20301.
     */
    @Override
    public void deleteLauncher(UrlEntity moduleEntity, String[] usids) throws MException {
        if (moduleEntity.getTeId() != null && !"".equals(moduleEntity.getTeId())) {
            return;
        }
        try {
            String urlStr = REQUEST_MAPPING_ROOT+moduleEntity.getId();
            //usids
            String usidstr = "";
            // Joins the usids with commas and then drops the trailing comma. For [a, b] this gives
            // "a,b" and the URL .../id?t=a,b. Null or empty usids produce a URL with no query.
            if(usids!=null && usids.length>0){
                for(String usid:usids){
                    usidstr+=usid+",";
                }
                usidstr = usidstr.substring(0,usidstr.length() - 1);
            }
            
            String usdUrlStr = "";
            if(usidstr!=null && usidstr.length()>0){
                usdUrlStr = urlStr+"?t="+usidstr;
            }else{
                usdUrlStr = urlStr;
            }
            // The parsed body is not used; only an exception from the request or the parse changes
            // the outcome.
            JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(usdUrlStr));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20301, e.getMessage());
        }catch(MException me){
            // Code 30001 ends the delete as if it had succeeded. Every other code goes to the
            // caller.
            if (me.getCode() == 30001) {
                return;
            } else {
                throw me;
            }
        }
    }

    /**
     * Parses the raw body with Gson's JsonParser rather than JsonUtil.parseResponseData, which the
     * other calls use. Malformed text raises Gson's unchecked JsonSyntaxException, which is not
     * converted to MException. A non-object root raises 20304, and a root without an object under
     * "ue" returns null.
     */
    @Override
    public UrlEntity getDetailUeById(String ueId) throws MException {
        UrlEntity ueEntity = null;
        try {
            String url = REQUEST_MAPPING_ROOT+ueId;
            String responseInfo = HttpConnUtil.doGetRequest(url);
            JsonParser parser = new JsonParser();
            JsonElement je = parser.parse(responseInfo);
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();
                je = jo.get("ue");
                if (je != null && je.isJsonObject()) {
                    ueEntity = new UrlEntity();
                    ueEntity.fromJsonObject(je.getAsJsonObject());
                }
            } else{
                throw new MException(20304, "Invalid JSON from server response");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20304, e.getMessage());
        }
        return ueEntity;
    }

    /**
     * POSTs the body built by getUeUpdatePostData to the entity URL. Returns the updated entity
     * from "ue", or null when the response has none. Only IOException is rewrapped, as 20305; an
     * MException passes through unchanged.
     */
    @Override
    public UrlEntity updateUeInfo(String type,String ueId,String title,String[] ugids,String[] uids,String picIphotoPath,String giconUrl)
        throws MException {
        UrlEntity result = null;
        try {
            String url = REQUEST_MAPPING_ROOT+ueId;
            String postData = getUeUpdatePostData(type,title,ugids,uids,picIphotoPath,giconUrl);
            String responseInfo = HttpConnUtil.doPostRequest(url,null,postData);
            JsonObject backData = JsonUtil.parseResponseData(responseInfo);
            // backData is typed JsonObject, so isJsonObject is always true and the else branch
            // runs only when parseResponseData returns null.
            if (backData != null && backData.isJsonObject()) {
                JsonObject jo = backData.getAsJsonObject();
                JsonElement je = jo.get("ue");
                if (je != null && je.isJsonObject()) {
                    result = new UrlEntity();
                    result.fromJsonObject(je.getAsJsonObject());
                }
            } else{
                throw new MException(20305, "Invalid JSON from server response");
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20305, e.getMessage());
        }catch(MException me){
            throw me;
        }
    }
    /**
     * The type key is always written. A null title, url or icon, and a null or empty id array, are
     * left out, so the body carries only the fields being changed. For ugids ["12","34"] the body
     * holds "ugids":[12,34].
     */
    private String getUeUpdatePostData(String type,String title,String[] ugids,String[] uids,String picIphotoPath,String giconUrl){
        JsonObject jo = new JsonObject();
        JsonParser parser = new JsonParser();
        jo.addProperty("type", type);
        if(title!=null){
            jo.addProperty("title", title);
        }
        if(ugids!=null && ugids.length>0){
            JsonArray ja = new JsonArray();
            for(String str:ugids){
                ja.add(parser.parse(str));    
            }
            jo.add("ugids", ja);
        }
        if(uids!=null && uids.length>0){
            JsonArray ja = new JsonArray();
            for(String str:uids){
                ja.add(parser.parse(str));    
            }
            jo.add("uids", ja);
        }
        if(picIphotoPath!=null){
            jo.addProperty("url", picIphotoPath);
        }
        if(giconUrl!=null){
            jo.addProperty("icon", giconUrl);
        }
        return jo.toString();
    }

    /**
     * Same request, parsing and 20305 error code as updateUeInfo, but the body adds or removes
     * members.
     */
    @Override
    public UrlEntity deleteOrAddUeParticipants(boolean isAdd,String type,String ueId,String[] ugids,String[] uids) throws MException {
        UrlEntity result = null;
        try {
            //request post
            String url = REQUEST_MAPPING_ROOT+ueId;
            String postData = getDeleteOrAddMembersPostData(isAdd,type,ugids,uids);
            String responseInfo = HttpConnUtil.doPostRequest(url,null,postData);
            //data parse
            JsonObject backData = JsonUtil.parseResponseData(responseInfo);
            if (backData != null && backData.isJsonObject()) {
                JsonObject jo = backData.getAsJsonObject();
                JsonElement je = jo.get("ue");
                if (je != null && je.isJsonObject()) {
                    result = new UrlEntity();
                    result.fromJsonObject(je.getAsJsonObject());
                }
            } else{
                throw new MException(20305, "Invalid JSON from server response");
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20305, e.getMessage());
        }catch(MException me){
            throw me;
        }
    }
    /**
     * isAdd picks the key names: aug and au when adding, rug and ru when removing. For isAdd=false
     * and uids ["7"], the body is {"type":...,"ru":[7]}. A null or empty array adds no key at all.
     */
    private String getDeleteOrAddMembersPostData(boolean isAdd,String type,String[] ugids,String[] uids){
        JsonObject jo = new JsonObject();
        JsonParser parser = new JsonParser();
        jo.addProperty("type", type);
        if(ugids!=null && ugids.length>0){
            JsonArray ja = new JsonArray();
            for(String str:ugids){
                ja.add(parser.parse(str));
            }
            if(isAdd){
                jo.add("aug", ja);
            }else{
                jo.add("rug", ja);
            }
        }
        if(uids!=null && uids.length>0){
            JsonArray ja = new JsonArray();
            for(String str:uids){
                ja.add(parser.parse(str));    
            }
            if(isAdd){
                jo.add("au", ja);
            }else{
                jo.add("ru", ja);
            }
        }
        return jo.toString();
    }

    /**
     * GETs the entity's /lastadmin resource and reads its lastAdmin flag. A response without that
     * field yields false rather than an error. IOException becomes 20306.
     */
    @Override
    public Boolean isLastAdmin(String ueId) throws MException {
        boolean result = false;
        try {
            String url = REQUEST_MAPPING_ROOT+ueId+"/lastadmin";
            String responseInfo = HttpConnUtil.doGetRequest(url);
            JsonObject backData = JsonUtil.parseResponseData(responseInfo);
            if (backData != null && backData.isJsonObject()) {
                JsonObject jo = backData.getAsJsonObject();
                JsonElement je = jo.get("lastAdmin");
                if (je != null) {
                    result = je.getAsBoolean();
                } 
            } else{
                throw new MException(20306, "Invalid JSON from server response");
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20306, e.getMessage());
        }
    }

    /**
     * An MException carrying 20307 is treated as success. An IOException is also wrapped with
     * 20307, but that exception is thrown from inside a catch block, so the later handler never
     * sees it and it reaches the caller.
     */
    @Override
    public void terminateUrlEntity(UrlEntity ueentity) throws MException {
        try {
            String requestUrl = REQUEST_MAPPING_ROOT+ueentity.getId()+"/terminate";
            JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(requestUrl));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20307, e.getMessage());
        }catch(MException me){
            if(me.getCode() == 20307){
                return;
            }else{
                throw me;
            }
        }
    }

    /**
     * POSTs the admin id list and returns the entity from "ue", or null when it is absent. A null
     * parse result and IOExceptions both use code 20308.
     */
    @Override
    public UrlEntity setAdmins(String type, String ueId, String[] adminIds)
            throws MException {
        UrlEntity result = null;
        try {
            String url = REQUEST_MAPPING_ROOT+ueId;
            String postData = getAdminsPost(type,adminIds);
            String responseInfo = HttpConnUtil.doPostRequest(url,null,postData);
            JsonObject backData = JsonUtil.parseResponseData(responseInfo);
            if (backData != null && backData.isJsonObject()) {
                JsonObject jo = backData.getAsJsonObject();
                JsonElement je = jo.get("ue");
                if (je != null && je.isJsonObject()) {
                    result = new UrlEntity();
                    result.fromJsonObject(je.getAsJsonObject());
                }
            } else{
                throw new MException(20308, "Invalid JSON from server response");
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20308, e.getMessage());
        }catch(MException me){
            throw me;
        }
    }
    /**
     * adminIds must not be null because it is iterated directly. An empty array still sends
     * "auids":[], whereas the other body builders omit empty arrays.
     */
    private String getAdminsPost(String type,String[] adminIds){
        JsonObject jo = new JsonObject();
        JsonArray ja = new JsonArray();
        JsonParser parser = new JsonParser();
        for(String str:adminIds){
            ja.add(parser.parse(str));    
        }
        jo.add("auids", ja);
        jo.addProperty("type", type);
        return jo.toString();
    }

    /**
     * Passes fileParams to HttpConnUtil.doUploadWithContentByPost together with a form parameter
     * named url, whose value is the JSON from getUpdateUeIconData. Unlike the other POSTs here, a
     * null parse result returns null instead of raising. IOException becomes 20124.
     */
    @Override
    public UrlEntity updateUeIcon(String type, String ueId,
            HashMap<String, String> fileParams) throws MException {
        UrlEntity result  = null;
        try {
            String url = REQUEST_MAPPING_ROOT+ueId;
            HashMap<String, String> param = new HashMap<String, String>();
            String postData = getUpdateUeIconData(type);
            param.put("url", postData);
            String responseData = HttpConnUtil.doUploadWithContentByPost(url, param, fileParams);
            JsonObject backData = JsonUtil.parseResponseData(responseData);
            if (backData != null) {
                JsonObject jo = backData.getAsJsonObject();
                JsonElement je = jo.get("ue");
                if (je != null && je.isJsonObject()) {
                    jo = je.getAsJsonObject();
                    result = new UrlEntity();
                    result.fromJsonObject(jo);
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20124, e.getMessage());
        }catch(MException me){
            throw me;
        }
    }
    /**
     * When type is null, the value sent is the empty object {}.
     */
    private String getUpdateUeIconData(String type){
        JsonObject jo = new JsonObject();
        if(type!=null){
            jo.addProperty("type", type);
        }
        return jo.toString();
    }

	/**
	 * For video portal requests returns the "portal" value of the response,
	 * for any other request returns "1".
	 */
	@Override
	public String getVediePath(String url)throws MException {
		try {
			System.out.println("getVediePath url ::" + url);
			String responseData = HttpConnUtil.doGetRequest(url);
			JsonObject backData = JsonUtil.parseResponseData(responseData);
			System.out.println("getVediePath json ::" + backData);
			String vediePath = "";
			if (backData != null) {
				if (url.contains("rest/apis/user/videoportal")) {
					// A string portal value abc is returned as abc, without the JSON quote
					// characters.
					vediePath = backData.get("portal").isJsonPrimitive() ? backData.get("portal").getAsString() : backData.get("portal").toString();
					// An empty portal value is reported as null, so callers cannot tell it apart
					// from a null parse result.
					if (vediePath == null || "".equals(vediePath)) {
						return null;
					} else
						return vediePath;
				} else {
					return "1";
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20124, e.getMessage());
		} catch (MException me) {
			throw me;
		}
	}

    /**
     * Reads from the lornevo server held by Runtime, not the chat server used elsewhere in this
     * class. IO failures become 20204.
     */
    @Override
    public List<ServicePerDao> getServicePerList() throws MException {
        try {
            String url = com.lornevo.runtime.Runtime.getInstance().getLornevoServer() + "/rest/apis/user/service";
            String responseData = HttpConnUtil.doGetRequest(url);
            JsonObject backData = JsonUtil.parseResponseData(responseData);
            // perm is taken as JSON text and split by hand. For {"ev":1,"sv":0}, the text between
            // the braces is "ev":1,"sv":0, and splitting on commas gives the pieces "ev":1 and
            // "sv":0.
            String permText = backData.get("perm").toString();
            String permFields = permText.substring(permText.indexOf("{") + 1, permText.lastIndexOf("}"));
            if (permFields != null) {
                String str[] = permFields.split(",");
                List<ServicePerDao> list = new ArrayList<ServicePerDao>();
                // Each piece is matched by whether it contains ev, sv, vd or ck, checked in that
                // order, so a piece containing several of them goes to the first. Pieces matching
                // none are dropped. The value is everything after the first colon, so "ev":1 gives
                // 1. A non-integer value makes parseInt throw NumberFormatException, which is not
                // converted to MException.
                for (String temp : str) {
                    if (temp.contains("ev")) {
                        list.add(new ServicePerDao("ev", "Event", "eventurl", Integer.parseInt(temp.substring(temp
                                .indexOf(":") + 1, temp.length()))));
                    } else if (temp.contains("sv")) {
                        list.add(new ServicePerDao("sv", "Survey", "survey", Integer.parseInt(temp.substring(temp
                                .indexOf(":") + 1, temp.length()))));
                    } else if (temp.contains("vd")) {
                        list.add(new ServicePerDao("vd", "Video", "vedio", Integer.parseInt(temp.substring(temp
                                .indexOf(":") + 1, temp.length()))));
                    } else if (temp.contains("ck")) {
                        list.add(new ServicePerDao("ck", "Clicker", "clicker", Integer.parseInt(temp.substring(temp
                                .indexOf(":") + 1, temp.length()))));
                    }
                }
                final int size = list.size();
                System.out.println("list.size:" + size);
                return list;
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20204, e.getMessage());
        }
    }

    @Override
    public void clearBadge(Launcher lancher) throws MException {
        
    }
}
