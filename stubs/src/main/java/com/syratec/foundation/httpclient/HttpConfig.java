package com.syratec.foundation.httpclient;

/**
 * Stand-in for the outside foundation library's request settings (not served by any registry): the
 * URL, and a user and password for basic authentication when the user is not null.
 */
public class HttpConfig {
    private final String url;
    private final String user;
    private final String password;

    public HttpConfig(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
