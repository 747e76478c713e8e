/*
 * Plain holder of the three prepay fields, each read and written through its own getter and setter
 * and null until set.
 */
package com.cyvato.novelreader.Utils;

/**
 * The prepay order the server made for a WeChat payment.
 */
public class WXresult {
    private String prepay_id;
    private String out_trade_no;
    private String nonce_str;

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }
}
