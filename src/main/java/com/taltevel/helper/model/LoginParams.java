/*
 * Carries one login type, COMMON, QQ or WX, fixed when the object is built.
 */
package com.taltevel.helper.model;

/**
 * Parameters of a channel login.
 */
public class LoginParams {

    public enum LoginType {
        COMMON, QQ, WX
    }

    private final LoginType loginType;

    public LoginParams(LoginType loginType) {
        this.loginType = loginType;
    }
}
