package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user's full profile as the server gives it ("user" of /rest/apis/user/{id}); the keys are the
 * ones the profile update sends.
 */
public class AcuUser extends DataObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String account;
	private String loginID;
	private String firstName;
	private String lastName;
	private String comment;
	private String jobTitle;
	private String department;
	private String company;
	private String email;
	private String mobile;
	private String address;
	private Long lastLoginTime;

	@Override
	public void fromJsonObject(JsonObject jo) {
		super.fromJsonObject(jo);
		if (jo == null) {
			return;
		}
		name = getString(jo, "name", name);
		account = getString(jo, "account", account);
		loginID = getString(jo, "loginId", loginID);
		firstName = getString(jo, "fname", firstName);
		lastName = getString(jo, "lname", lastName);
		comment = getString(jo, "description", comment);
		jobTitle = getString(jo, "jobTitle", jobTitle);
		department = getString(jo, "department", department);
		company = getString(jo, "company", company);
		email = getString(jo, "email", email);
		mobile = getString(jo, "phone", mobile);
		address = getString(jo, "address", address);
		JsonElement el = jo.get("lastLoginTime");
		if (el != null && !el.isJsonNull()) {
			lastLoginTime = el.getAsLong();
		}
	}

	private static String getString(JsonObject jo, String key, String current) {
		JsonElement el = jo.get(key);
		return el != null && !el.isJsonNull() ? el.getAsString() : current;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getLoginID() { return loginID; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public String getDepartment() { return department; }
	public void setDepartment(String department) { this.department = department; }
	public String getCompany() { return company; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public Long getLastLoginTime() { return lastLoginTime; }
}
