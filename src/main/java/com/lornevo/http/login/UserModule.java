/*
 * Empty class in the login package that declares no members.
 */
package com.lornevo.http.login;

public class UserModule {
}
