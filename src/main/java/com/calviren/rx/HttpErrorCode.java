/*
 * Integer codes compared against server and HTTP responses. RxHelper treats LOGIN_SUCCESS, value
 * 1, as the only success code of a Result, which is separate from HTTP 200 in HTTP_NO_ERROR.
 */
package com.calviren.rx;

public class HttpErrorCode {
    public static final int HTTP_NO_ERROR = 200;
    public static final int LOGIN_SUCCESS = 1;
    public static final int PWD_ERROR_URL = 2008;
    public static final int PWD_ERROR = 1029;
    public static final int ERROR_404 = 404;
    public static final int ERROR_500 = 500;
    public static final int NUMBER_LIMIT = 2025;
    public static final int CLASS_ROOM_NOT_EXIT = 2007;
    public static final int USER_NOT_EXIT = 100000;
    public static final int ERROR_998 = 998;
    public static final int ERROR_999 = 999;
}
