package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;

import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.brivonix.IModule;

public interface IUserModule extends IModule {

	/**
	 * Relative path with no server prefix, unlike the root in IUserGroupModule.
	 */
	static final String REQUEST_MAPPING_ROOT = "/user";
	/**
	 * Negative server result code. It must keep matching the value the server sends back.
	 */
	static final int SERVERCODE_NEED_VERIFY_ACCOUNT = -43;

	/**
	 * 登录
	 * 
	 * @param accountName
	 *            账户名称
	 * @param password
	 *            密码
	 * @return SimpleUser
	 */
	@DontCareDisconnect
	SimpleUser login(final String accountName, final String password, final String token, final boolean isInit) throws Throwable;

	/**
	 * 登出
	 */
	@DontCareDisconnect
	boolean logout() throws MException;

	/**
	 * 获取当前登录的用户
	 */
	SimpleUser getCurrentUser() throws MException;

	/**
	 * Returns a list of users.
	 */
	List<SimpleUser> getBlocklist() throws MException;

	AcuUser getUserProfileById(final String userId) throws MException;

	/**
	 * Sets the icon from one resource name. updateUserIcon below takes a map of icons instead.
	 */
	String updateUserIconEx(final String resourceName) throws MException;

	/**
	 * Takes several icons keyed by string and returns a single string.
	 */
	String updateUserIcon(final HashMap<String, String> icons) throws MException;

	/**
	 * 更新用户相关信息
	 * 
	 * @param nickName
	 * @param email
	 * @param g
	 * @param birthday
	 * @param c
	 * @param d
	 * @param e
	 * @param s
	 * @param h
	 * @param j
	 * @param w
	 */
	public String updateUsaerInfo(String userId, String nickName, String email, Integer g, String birthday, String c,
			String d, String e, String s, String h, String j, String w) throws MException;

	/**
	 * The token is sent as a plain string.
	 */
	public void updateToken2Server(String token) throws MException;

	@DontCareDisconnect
	void updateUser2Sp(SimpleUser user) throws MException;

	/**
	 * Takes no arguments and returns nothing.
	 */
	void callServerWhenAppInActive() throws MException;

	/**
	 * 请求服务器进行密码重置
	 * 
	 * @param accountName
	 * @throws MException
	 */
	public String askResetPsw2Server(String accountName) throws MException;

}
