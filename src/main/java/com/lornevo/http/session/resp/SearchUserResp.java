package com.lornevo.http.session.resp;

import com.lornevo.data.ContactUser;

import java.util.List;

/**
 * The user search: the total and the users found.
 */
public class SearchUserResp {
    private int code;
    private String description;
    private Integer total;
    private List<ContactUser> users;

    public int getCode() { return code; }

    public String getDescription() { return description; }

    public Integer getTotal() { return total; }

    public List<ContactUser> getUsers() { return users; }
}
