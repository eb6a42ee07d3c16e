/*
 * Holds the user and chat details handed to the chat as one Serializable object: app key, a color,
 * user id and names, phone, email and an init mode. The fields are private and are reached through
 * plain accessors. Being Serializable lets the whole object be written out through Java
 * serialization.
 */
package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * Who opens the chat, as the game hands it over.
 */
public class Information implements Serializable {
    private String appKey;
    private String color;
    private String uid;
    private String uname;
    private String realname;
    private String phone;
    private String email;
    private int initModeType;

    public String getAppKey() { return appKey; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }

    public String getUname() { return uname; }

    public void setUname(String uname) { this.uname = uname; }

    public String getRealname() { return realname; }

    public void setRealname(String realname) { this.realname = realname; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    /** A mode the game forces (1-4); 0 takes the one the server gives. */
    public int getInitModeType() { return initModeType; }
}
