package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A contact of the phone book as it is uploaded to the server: names, company and the numbers,
 * e-mails, IMs, addresses and web sites as nodes.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One entry of a contact (a number, e-mail, ...): its label, kind and value; for a number
	 * known to the server, the user it belongs to.
	 */
	public static class Node implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		private int type;
		private String value;
		private String userId;
		private String affiliate;
		private String productName;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getType() { return type; }
		public void setType(int type) { this.type = type; }
		public String getValue() { return value; }
		public void setValue(String value) { this.value = value; }
		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public String getAffiliate() { return affiliate; }
		public void setAffiliate(String affiliate) { this.affiliate = affiliate; }
		public String getProductName() { return productName; }
		public void setProductName(String productName) { this.productName = productName; }

		public JsonObject toJsonObject() {
			JsonObject jo = new JsonObject();
			if (name != null) jo.addProperty("name", name);
			jo.addProperty("type", type);
			if (value != null) jo.addProperty("value", value);
			if (userId != null) jo.addProperty("userId", userId);
			if (affiliate != null) jo.addProperty("affi", affiliate);
			if (productName != null) jo.addProperty("pname", productName);
			return jo;
		}

		public void fromJsonObject(JsonObject jo) {
			if (jo == null) {
				return;
			}
			name = getString(jo, "name", name);
			JsonElement el = jo.get("type");
			if (el != null && !el.isJsonNull()) {
				type = el.getAsInt();
			}
			value = getString(jo, "value", value);
			userId = getString(jo, "userId", userId);
			affiliate = getString(jo, "affi", affiliate);
			productName = getString(jo, "pname", productName);
		}
	}

	private String contactId;
	private String displayName;
	private String company;
	private String jobTitle;
	private String notes;
	private Node[] msisdns;
	private Node[] emails;
	private Node[] ims;
	private Node[] urls;
	private Node[] addresses;

	private static String getString(JsonObject jo, String key, String current) {
		JsonElement el = jo.get(key);
		return el != null && !el.isJsonNull() ? el.getAsString() : current;
	}

	private static void addNodes(JsonObject jo, String key, Node[] nodes) {
		if (nodes == null) {
			return;
		}
		JsonArray array = new JsonArray();
		for (Node node : nodes) {
			if (node != null) {
				array.add(node.toJsonObject());
			}
		}
		jo.add(key, array);
	}

	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if (contactId != null) jo.addProperty("id", contactId);
		if (displayName != null) jo.addProperty("name", displayName);
		if (company != null) jo.addProperty("company", company);
		if (jobTitle != null) jo.addProperty("jobTitle", jobTitle);
		if (notes != null) jo.addProperty("notes", notes);
		addNodes(jo, "msisdns", msisdns);
		addNodes(jo, "emails", emails);
		addNodes(jo, "ims", ims);
		addNodes(jo, "urls", urls);
		addNodes(jo, "addresses", addresses);
		return jo;
	}

	public String getContactId() { return contactId; }
	public void setContactId(String contactId) { this.contactId = contactId; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setCompany(String company) { this.company = company; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public void setNotes(String notes) { this.notes = notes; }
	public Node[] getMsisdns() { return msisdns; }
	public void setMsisdns(Node[] msisdns) { this.msisdns = msisdns; }
	public void setEmails(Node[] emails) { this.emails = emails; }
	public void setIms(Node[] ims) { this.ims = ims; }
	public void setUrls(Node[] urls) { this.urls = urls; }
	public void setAddresses(Node[] addresses) { this.addresses = addresses; }
}
