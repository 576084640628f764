/*
 * Holds five string settings behind plain getters and setters, with no validation, defaults or
 * derived values. Each field is null until its setter runs, and setters store null or empty
 * strings unchanged. The getter and setter names keep the fields' underscores, as in getSdk_appid,
 * so renaming a field also means renaming its accessors.
 */
package com.selvolin.cijian.live.entity;

public class TXConfig {
    private String account_type;
    private String user_identifier;
    private String sdk_appid;
    private String appid_at_3rd;
    private String tx_signature;

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getUser_identifier() {
        return user_identifier;
    }

    public void setUser_identifier(String user_identifier) {
        this.user_identifier = user_identifier;
    }

    public String getSdk_appid() {
        return sdk_appid;
    }

    public void setSdk_appid(String sdk_appid) {
        this.sdk_appid = sdk_appid;
    }

    public String getAppid_at_3rd() {
        return appid_at_3rd;
    }

    public void setAppid_at_3rd(String appid_at_3rd) {
        this.appid_at_3rd = appid_at_3rd;
    }

    public String getTx_signature() {
        return tx_signature;
    }

    public void setTx_signature(String tx_signature) {
        this.tx_signature = tx_signature;
    }
}
