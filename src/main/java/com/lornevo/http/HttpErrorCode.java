/*
 * Integer codes shared by the network layer: HTTP status values plus the server's own result codes
 * for login and classroom access. LOGIN_SUCCESS equals the code 1 that RxHelper.handleResult
 * treats as success.
 */
package com.lornevo.http;

/**
 * 自定义一些错误码
 */

public class HttpErrorCode {

    /**
     * 网络请求成功的返回码
     */
    public static final int HTTP_NO_ERROR = 200;
    /**
     * 请求不存在
     */
    public static final int ERROR_404 = 404;
    public static final int ERROR_500 = 500;
    public static final int ERROR_999 = 999;
    public static final int ERROR_998 = 998;
    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 1;
    /**
     * 账号不存在
     */
    public static final int USER_NOT_EXIT = 100000;
    /**
     * 密码错误次数限制
     */
    public static final int NUMBER_LIMIT = 2025;
    /**
     * 密码错误
     */
    public static final int PWD_ERROR = 1029;
    /**
     * 讲师端未开课或该会议室不存在
     */
    public static final int CLASS_ROOM_NOT_EXIT = 2007;
    /**
     * 参会密码错误
     */
    public static final int PWD_ERROR_URL = 2008;
}
