/*
 * Plain holder of a WeChat user's profile fields. Every field can be set, but only the nickname
 * has a getter, so the others cannot be read back through this class.
 */
package com.cyvato.novelreader.Utils;

/**
 * The WeChat user's profile as the server's WeChat login returns it.
 */
public class WeiXinBean {
    private String openid;
    private String nickname;
    /**
     * sex stays 0 until setSex is called.
     */
    private int sex;
    private String province;
    private String country;
    private String headimgurl;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
