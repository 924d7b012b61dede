/*
 * Handles user account calls against two configured servers: sign-in, sign-out, block list,
 * profile lookup and update, password reset, token upload and an inactive-app notice. Login is the
 * stateful path: it posts credentials to the account server, saves the returned session code, user
 * id, server origin and socket settings into the shared Runtime singleton, then exchanges that
 * code at the chat server for a session id and user record, which it also saves into Runtime. The
 * other calls each build a URL from Conf, send one HTTP request through HttpConnUtil, and parse
 * the reply with JsonUtil. Each of them turns an IOException into an MException carrying its own
 * numeric code.
 */
package com.lornevo.modules.net.impl;

import android.util.Log;

import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;
import com.lornevo.modules.net.IUserModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.ReflectUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.exception.MException;
import org.util.ArraySet;

public class UserModuleImpl implements IUserModule {

	/**
	 * Log tag used by logout.
	 */
	private static final String TAG = "UserModuleImpl";

	/**
	 * Computed once per instance when it is constructed, from whatever chat server Conf reports at
	 * that moment.
	 */
	private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/user";

	/**
	 * Response key that getBlocklist reads the array of blocked users from; assigned in the
	 * initializer block below.
	 */
	private final String json_blocklist_key;

	{
		json_blocklist_key = "blockList";
	}

    public UserModuleImpl() {
    }

    @Override
    public SimpleUser getCurrentUser() throws MException {

        Runtime runtime = Runtime.getInstance();

        return runtime.getCurrentUser();

    }

    /**
     * Builds the JSON body for the login POST. The terminal is always "android". Locale and
     * deviceinfo are added only when Runtime has non-null values, so the server must accept bodies
     * that omit them.
     */
    private String getCommonLoginData(String domain, String account, String password){

        JsonObject data = new JsonObject();

        data.addProperty("account", account);

        data.addProperty("terminal", "android");

        data.addProperty("domain", domain);

        data.addProperty("pwd", password);

        if(Runtime.getInstance().getCurLanguage() != null){

            data.addProperty("locale", Runtime.getInstance().getCurLanguage());

        }
        if(Runtime.getInstance().getDeviceInfo() != null)
            data.addProperty("deviceinfo", Runtime.getInstance().getDeviceInfo());

        String postBodyJson = data.toString();

        return postBodyJson;

    }

    @Override
    public synchronized SimpleUser login(String domain, String account, String password, boolean keepLogin) throws Throwable {
        // 1. 获取 redirect code and uid
        // 2. 拼接URL, 得到 sid
        try {
            JsonObject retJson = new JsonObject();

            StringBuilder sb = new StringBuilder();

            sb.append(Conf.getAccountServer())
                    .append("/rest/oauth/login");

            String url = sb.toString();

            String bodyString = getCommonLoginData(domain, account, password);

            String retInfo = HttpConnUtil.doPostRequest(url, null, bodyString);


            // Only IOException and MException are rethrown here. Any other parse failure is
            // printed and leaves retJson as the empty object created above, which then has no
            // "session" and ends in the 20011 error below.
            try{
                retJson = JsonUtil.parseResponseData(retInfo);
                Log.d("im_login", "login: （account）。。。");
            }catch(Throwable t){
                t.printStackTrace();
                if(t instanceof IOException){
                    throw t;
                } else if (t instanceof MException) {
                    throw t;
                }
            }




            JsonElement jsessionElement = retJson.get("session");
            // A reply without a "session" object cannot yield a code or uid, so login stops here
            // with code 20011.
            if(jsessionElement == null || !jsessionElement.isJsonObject()){
                throw new MException(20011, "Lgoin error appear ");
            }
            JsonObject jsessionObj = jsessionElement.getAsJsonObject();
            if(jsessionObj != null){
                JsonElement codeElement = jsessionObj.get("code");
                // Code and uid are stored only when present. The later null check reads them back
                // from Runtime, not from this reply.
                if(codeElement != null){
                    Runtime.getInstance().setRedirectCode(codeElement.getAsString());
                }
                JsonElement uidElement = jsessionObj.get("uid");
                if(uidElement != null){
                    Runtime.getInstance().setUserId(uidElement.getAsString());
                }
                JsonElement uriElement = jsessionObj.get("uri");
                if(uriElement != null) {
                    String uri = uriElement.getAsString();
                    // Keeps only the scheme and host of the returned uri. Any port, path or query
                    // is dropped before the result is stored as the server origin. A malformed uri
                    // is printed and skipped, and login still continues.
                    try {
                        URI parsedUri = new URI(uri);
                        String host = parsedUri.getHost();
                        String scheme = parsedUri.getScheme();
                        uri = scheme + "://" + host;
                        Runtime.getInstance().setLornevoServer(uri);
                        System.out.println(uri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // changePwd and changePwdReason are read from the top level of the reply, not from
                // the session object, even though this block runs only when a session object
                // exists. The reason is stored only when the flag itself is present.
                JsonElement changePwdJe = retJson.get("changePwd");
                if(changePwdJe != null){
                    boolean changePwd = changePwdJe.getAsBoolean();
                    Runtime.getInstance().setNeedChangePwd(changePwd);
                    JsonElement changePwdReasonJe = retJson.get("changePwdReason");
                    if(changePwdReasonJe != null){
                        String  changePwdReason = changePwdReasonJe.getAsString();
                        Runtime.getInstance().setChangePwdReason(changePwdReason);
                    }
                }
            }

            JsonElement wssElement = retJson.get("wss");

            // Socket host and heartbeat value are optional. Each is stored only if its key is
            // present in the "wss" object.
            if(wssElement != null && wssElement.isJsonObject()){
                JsonObject wssElementObj = wssElement.getAsJsonObject();
                JsonElement widElement = wssElementObj.get("host");
                if(widElement != null){
                    Runtime.getInstance().setTcpHost(widElement.getAsString());
                }
                JsonElement hbtEl = wssElementObj.get("hbt");
                if(hbtEl != null){
                    long hbtVal= hbtEl.getAsLong();
                    Runtime.getInstance().setTcpHbt(hbtVal);
                }
            }

            // Without both a redirect code and a user id, login returns null instead of throwing,
            // so callers must handle a null user.
            if(Runtime.getInstance().getRedirectCode() == null
                    || Runtime.getInstance().getUserId() == null)
                return null;
            // Reuses the builder for the authorize URL. p carries the inverse of keepLogin, so
            // keepLogin true sends "&p=false&m=true". d is filled from ReflectUtil's latest token.
            sb.setLength(0);
            sb.append(Conf.getAcuChatServer())
                    .append("/rest/oauth/client/authorized")
                    .append("?code=").append(Runtime.getInstance().getRedirectCode())
                    .append("&u=").append(Runtime.getInstance().getUserId())
                    .append("&t=").append(Runtime.getInstance().getTerminal())
                    .append("&d=").append(ReflectUtil.getLatestUpdatedAcuToken())
                    .append("&p=").append(!keepLogin).append("&m=").append(true);


            url = sb.toString();

            retInfo = HttpConnUtil.doGetRequest(url);
            JsonObject retObj = JsonUtil.parseResponseData(retInfo);

            Log.d("im_login", "login: authorized success");
            if (retObj != null && retObj.isJsonObject()) {

                // aclsid, s, upload and user must all be in the reply. If one is missing, get
                // returns null and the chained call throws a NullPointerException, which
                // propagates out of login.
                String sid = retObj.get("aclsid").getAsString();

                String server = retObj.get("s").getAsString();

                String resServer = retObj.get("upload").getAsString();

                JsonObject userJson = retObj.get("user").getAsJsonObject();

                SimpleUser currentUser = new SimpleUser();
				currentUser.fromJsonObject(userJson);


                Runtime.getInstance().setSid(sid);
                // Replaces the user id saved from the first step with the id parsed from the
                // returned user record.
                Runtime.getInstance().setUserId(currentUser.getId());
                Runtime.getInstance().setServer(server);
                Runtime.getInstance().setResServer(resServer);
                Runtime.getInstance().setCurrentUser(currentUser);
                // File preview settings are optional. The enable flag and the suffix set are each
                // stored only when they have the expected JSON type.
                JsonElement filePrvJson = retObj.get("preview");
                if(filePrvJson != null && !filePrvJson.isJsonNull()){
                    JsonObject filePrvJsonObj = filePrvJson.getAsJsonObject();
                    if(filePrvJsonObj != null && filePrvJsonObj.isJsonObject()){
                        JsonElement isFilePrvEnable_ = filePrvJsonObj.get("enable");
                        if(isFilePrvEnable_ != null && isFilePrvEnable_.isJsonPrimitive()){
                            boolean  isFilePrvEnable = isFilePrvEnable_.getAsBoolean();
                            Runtime.getInstance().setFilePreEnable(isFilePrvEnable);
                        }
                        JsonElement canPrvFileSuffixEl_ = filePrvJsonObj.get("files");
                        if(canPrvFileSuffixEl_ != null && canPrvFileSuffixEl_.isJsonArray()){
							Set<String> canPrvFileSuffix = new ArraySet<>();
                            JsonArray canPrvFileSuffixJsonArray_ = canPrvFileSuffixEl_.getAsJsonArray();
                            // Non-primitive entries in "files" are skipped, so a list such as
                            // ["pdf", {}, "doc"] stores only pdf and doc.
                            for(int idx = 0; idx < canPrvFileSuffixJsonArray_.size(); idx++){
                                JsonElement suffixEl = canPrvFileSuffixJsonArray_.get(idx);
                                if(suffixEl != null && suffixEl.isJsonPrimitive()){
                                    canPrvFileSuffix.add(suffixEl.getAsString());
                                }
                            }
                            Runtime.getInstance().setFilePreSuffixs(canPrvFileSuffix);
                        }
                    }
                }
                return currentUser;
            } else {
                throw new MException(20011, "Lgoin error appear ");
            }

        }catch (IOException e) {

            e.printStackTrace();

            throw e;

        }
    }

    @Override
    public  synchronized boolean logout() throws MException {
        try{

            String url = Conf.getAcuChatServer() + "/rest/apis/user/logout?p=false";

            String retInfo  = HttpConnUtil.doDeleteRequest(url);
            JsonObject retObj = JsonUtil.parseResponseData(retInfo);

            Log.d(TAG, "logout: " + retObj);
            return true;
        }catch (IOException e) {
            e.printStackTrace();
            throw new MException(20013, e.getMessage());
        }
    }

    @Override
    public List<SimpleUser> getBlocklist() throws MException {

        try{

            String url = Conf.getAcuChatServer() + "/user/blocklist";

            String retInfo = HttpConnUtil.doGetRequest(url);

            JsonObject retObj = JsonUtil.parseResponseData(retInfo);

            JsonElement blockListElement = retObj.get(this.json_blocklist_key);

            List<SimpleUser> blockList = Collections.emptyList();

            if(blockListElement != null && blockListElement.isJsonArray()){

                JsonArray blockListJson = blockListElement.getAsJsonArray();

                // Sized to the array length, although skipped entries can leave the final list
                // shorter.
                blockList = new ArrayList<SimpleUser>(blockListJson.size());

                for(int i = 0; i < blockListJson.size(); i ++){
                    JsonElement simpleUserElement = blockListJson.get(i);
                    if(simpleUserElement.isJsonObject()){
                        JsonObject simpleUserJson = simpleUserElement.getAsJsonObject();
						SimpleUser simpleUser = new SimpleUser();
                        simpleUser.fromJsonObject(simpleUserJson);
                        blockList.add(simpleUser);
                    }
                }

            }

            return blockList;
        }catch (IOException e) {

            e.printStackTrace();
            throw new MException(20014, e.getMessage());
        }
    }


    @Override
    public  String  updateUserIcon(HashMap<String, String> fp) throws MException {

        try{

            String url = Conf.getAcuChatServer()  + "/rest/apis/user";

            HashMap<String, String> contentMap = new HashMap<String, String>();

            JsonObject  userObj = new JsonObject();

            contentMap.put("user", userObj.toString());
            String retInfo = HttpConnUtil.doUploadWithContentByPut(url, contentMap, fp);
            JsonObject  retObj = JsonUtil.parseResponseData(retInfo);
            JsonElement timeElement = retObj.get("time");
            String newTime = "" +  (timeElement != null? timeElement.getAsLong(): null) ;
            return newTime;
        }catch (IOException e) {
            e.printStackTrace();
            throw new MException(20014, e.getMessage());
        }
    }

    @Override
    public  String  updateUserIconEx(String rid) throws MException {

        try{

            String url = Conf.getAcuChatServer()  + "/rest/apis/user";

            HashMap<String, String> contentMap = new HashMap<String, String>();

            JsonObject  userObj = new JsonObject();
            userObj.addProperty("iconrid", rid);

            contentMap.put("user", userObj.toString());
            String retInfo = HttpConnUtil.doUploadWithContentByPut(url, contentMap, null);
            JsonObject  retObj = JsonUtil.parseResponseData(retInfo);
            JsonElement timeElement = retObj.get("time");
            String newTime = "" +  (timeElement != null? timeElement.getAsLong(): null) ;
            return newTime;
        }catch (IOException e) {
            e.printStackTrace();
            throw new MException(20014, e.getMessage());
        }
    }

    @Override
    public  String  updateUsaerInfo(String name, String description, String pwd, Integer gender,
                                    String jobtitle,  String department, String email,
                                    String phone, String addrss, String icon,
                                    String fname, String lname) throws MException {
        try{

            String url = Conf.getAcuChatServer()  + "/rest/apis/user";

            HashMap<String, String> contentMap = new HashMap<String, String>();

            String userObj = getUpdateUserInfoData(name, description, pwd, gender,
                    jobtitle, department, email, phone, addrss,
                    icon, fname, lname);

            contentMap.put("user", userObj);
            String retInfo = HttpConnUtil.doUploadWithContentByPut(url, contentMap, null);
            JsonObject  retObj = JsonUtil.parseResponseData(retInfo);
            JsonElement timeElement = retObj.get("time");
            String newTime = "" +  (timeElement != null? timeElement.getAsLong(): null) ;
            return newTime;
        }catch (IOException e) {
            e.printStackTrace();
            throw new MException(20014, e.getMessage());
        }
    }

    @Override
    public AcuUser getUserProfileById(String userId) throws MException {
        try {
            String url = Conf.getAcuChatServer() + "/rest/apis/user" + "/" + userId;
            String retInfo = HttpConnUtil.doGetRequest(url);
            JsonObject  retObj = JsonUtil.parseResponseData(retInfo);
            JsonElement userElement = retObj.get("user");
            if(userElement != null && userElement.isJsonObject()){
                AcuUser acuUser = new AcuUser();
                acuUser.fromJsonObject(userElement.getAsJsonObject());
                return acuUser;
            }
        }catch (IOException e){
            e.printStackTrace();
            throw new MException(20017, e.getMessage());
        }
        return null;
    }

    @Override
    public String askResetPsw2Server(String account) throws MException {
        try{

            String url = Conf.getAccountServer() + "/rest/sys/user/forgetpwd";

            String postData = getResetPwsPostData(account);

            String retInfo = HttpConnUtil.doPostRequest(url, null, postData);

            JsonObject retJson = JsonUtil.parseResponseData(retInfo);

            if(retJson == null || !(retJson instanceof JsonObject)){

                throw new MException(20018, "Invalidte json");

            }

            JsonElement retDescElement = retJson.get("description");

            if(retDescElement != null){

                return retDescElement.getAsString();

            }

            return null;


        }catch (IOException e){

            e.printStackTrace();
            throw new MException(20018, e.getMessage());

        }

    }

    @Override
    public void updateToken2Server(String newToken) throws MException {
        try{

            String url = Conf.getAcuChatServer() +  "/rest/apis/user/token";
            String postData = getUpdateNewTokenPostData(newToken);

            String retInfo = HttpConnUtil.doPostRequest(url, null, postData);
            JsonObject retJson = JsonUtil.parseResponseData(retInfo);

        }catch(IOException e){

            e.printStackTrace();
            throw new MException(20019, e.getMessage());

        }
    }

    @Override
    public void updateUser2Sp(SimpleUser user) throws MException {

    }


    @Override
    public void callServerWhenAppInActive() throws MException {
        try{
            String url = Conf.getAcuChatServer() +  "/rest/events";
            String retInfo = HttpConnUtil.doDeleteRequest(url);
            JsonObject retJson = JsonUtil.parseResponseData(retInfo);

        }catch(IOException e){
            e.printStackTrace();
            throw new MException(20020, e.getMessage());

        }
    }

    /**
     * Body for the forget-password POST: a single "account" key.
     */
    private String getResetPwsPostData(String account){

        JsonObject postData = new JsonObject();
        postData.addProperty("account", account);

        String postDataStr = postData.toString();
        return postDataStr;

    }

    /**
     * Body for the token POST: a single "token" key.
     */
    private String getUpdateNewTokenPostData(String token){

        JsonObject  postData = new JsonObject();
        postData.addProperty("token", token);
        String postDataStr = postData.toString();
        return postDataStr;

    }

    /**
     * Builds the "user" JSON for a profile update. name, fname, lname, pwd, gender, email and icon
     * are omitted when null, so those fields are left out of the body. description, jobTitle,
     * department, phone and address are always added, so a null argument is stored as a JSON null.
     * The server-side key names jobTitle and address differ from the parameter names jobtitle and
     * addrss.
     */
    private String getUpdateUserInfoData(String name, String description, String pwd, Integer gender,
                                         String jobtitle,  String department, String email,
                                         String phone, String addrss, String icon,
                                         String fname, String lname){

        JsonObject  userObj = new JsonObject();
        if(name != null)
        userObj.addProperty("name", name);
        if(fname != null)
            userObj.addProperty("fname", fname);

        if(lname!= null)
            userObj.addProperty("lname", lname);
        userObj.addProperty("description", description);
        if(pwd != null)
        userObj.addProperty("pwd", pwd);
        if(gender != null)
        userObj.addProperty("gender", gender);
        userObj.addProperty("jobTitle", jobtitle);
        userObj.addProperty("department", department);
        if(email != null)
        userObj.addProperty("email", email);
        userObj.addProperty("phone", phone);
        userObj.addProperty("address", addrss);
        if(icon != null)
        userObj.addProperty("icon", icon);

        return userObj.toString();

    }

}
