/*
 * Uploads an array of contacts as one JSON array to the contact upload endpoint, then turns the
 * "accounts" array in the response into a map keyed by account value. Every failure, whether a
 * transport error or a malformed response, surfaces as MException 20401.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.Contact;
import com.lornevo.modules.net.IContactModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.exception.MException;

public class ContactModuleImpl implements IContactModule {

	private final String MAPPING_ROOT = Conf.getAcuChatServer() + "/" + "contact";

	/**
	 * 请求上传contacts，并且得到服务器反馈
	 */
	@Override
	public HashMap<String, Contact.Node> uploadContacts(Contact[] contacts, UPLOAD_CONTACT_FLAG requestFlag)
			throws MException {
		String uriString = null;
		String uploadURL = MAPPING_ROOT + "/upload";
		// The CHANGE flag appends reset=false to the URL; any other flag posts to the bare upload
		// URL.
		if (requestFlag.equals(UPLOAD_CONTACT_FLAG.CHANGE)) {
			uriString = uploadURL + "?reset=false";
		} else {
			uriString = uploadURL;
		}
		try {
			String responseString = HttpConnUtil.doPostRequest(uriString, null, makeContacts(contacts));
			JsonObject responseJson = JsonUtil.parseResponseData(responseString);
			JsonElement je = responseJson.get("accounts");
			if (je != null && je.isJsonArray()) {
				HashMap<String, Contact.Node> map = new HashMap<String, Contact.Node>();
				JsonArray ja = je.getAsJsonArray();
				// Elements that are not objects are skipped. An object without an "account" key
				// aborts the whole call with 20401, even if earlier entries parsed. When an
				// account appears twice, the later entry replaces the earlier one in the map.
				for (int i = 0; i < ja.size(); i++) {
					Contact.Node cn = new Contact.Node();
					JsonElement e = ja.get(i);
					if (e.isJsonObject()) {
						JsonObject jo = e.getAsJsonObject();
						JsonElement temp = jo.get("userId");
						if (temp != null) {
							cn.setUserId(temp.getAsString());
						}
						temp = jo.get("account");
						if (temp != null) {
							String account = temp.getAsString();
							cn.setValue(temp.getAsString());
							temp = jo.get("affi");
							if (temp != null) {
								cn.setAffiliate(temp.getAsString());
							}
							temp = jo.get("pname");
							if (temp != null) {
								cn.setProductName(temp.getAsString());
							}
							map.put(account, cn);
						} else {
							throw new MException(20401,
									"Invalid JSON,lack the account key");
						}
					}
				}
				return map;
			} else {
				// A response without an "accounts" array throws, rather than returning an empty
				// map.
				throw new MException(20401, "Invalid JSON");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20401, e.getMessage());
		}
	}

	@Override
	public HashMap<String, Contact.Node> getContactRelation() throws MException {
		return null;
	}

	/**
	 * Serialises each contact through its toJsonObject in array order; an empty array yields "[]".
	 */
	private String makeContacts(Contact[] contacts) {
		JsonArray jsonArray = new JsonArray();
		for (Contact c : contacts) {
			jsonArray.add(c.toJsonObject());
		}
		return jsonArray.toString();
	}

	@Override
	public Map<String, HashMap<String, Contact.Node>> contactsChanged(Contact[] contacts) throws MException {
		return null;
	}

}
