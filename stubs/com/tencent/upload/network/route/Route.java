// Stand-in for the cloud upload SDK: a small working replacement (see UploadManager).
package com.tencent.upload.network.route;

/** An upload server's address. */
public class Route {
    private final String ip;
    private final int port;

    public Route(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
