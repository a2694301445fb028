package com.syteza.filemanager.wxapi;

/**
 * The WeChat account signed in through the third-party login: its nickname is shown as the user's
 * name on web pages.
 */
public class WeiXinUser {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
