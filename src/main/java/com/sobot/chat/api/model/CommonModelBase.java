package com.sobot.chat.api.model;

/**
 * The status in a plain reply ("1" done).
 */
public class CommonModelBase {
    String status;

    public String getStatus() { return status; }
}
