/*
 * Stores seven string values, one per field, with plain accessors and no checks, and
 * URL_queryurl_config holds one instance as its register group. Each value is null until set, and
 * setters accept null or empty strings as given.
 */
package com.selvolin.cijian.live.entity;

/**
 * 注册登录
 */
public class URL_register_config {
    private String register;
    private String login;
    private String get_captcha;
    /**
     * Kept apart from verify_captcha_reset; each has its own getter and setter, so setting one
     * leaves the other untouched.
     */
    private String verify_captcha_register;
    private String verify_captcha_reset;
    private String reset_password;
    /**
     * Declared without a blank line before the accessors, but handled like the other six fields,
     * toString included.
     */
    private String txlogin;
    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getGet_captcha() {
        return get_captcha;
    }

    public void setGet_captcha(String get_captcha) {
        this.get_captcha = get_captcha;
    }

    public String getVerify_captcha_register() {
        return verify_captcha_register;
    }

    public void setVerify_captcha_register(String verify_captcha_register) {
        this.verify_captcha_register = verify_captcha_register;
    }

    public String getVerify_captcha_reset() {
        return verify_captcha_reset;
    }

    public void setVerify_captcha_reset(String verify_captcha_reset) {
        this.verify_captcha_reset = verify_captcha_reset;
    }

    public String getReset_password() {
        return reset_password;
    }

    public void setReset_password(String reset_password) {
        this.reset_password = reset_password;
    }

    public String getTxlogin() {
        return txlogin;
    }

    public void setTxlogin(String txlogin) {
        this.txlogin = txlogin;
    }

    /**
     * Prints all seven fields in declaration order, each wrapped in single quotes, so an unset
     * field appears as 'null'.
     */
    @Override
    public String toString() {
        return "URL_register_config{" +
                "register='" + register + '\'' +
                ", login='" + login + '\'' +
                ", get_captcha='" + get_captcha + '\'' +
                ", verify_captcha_register='" + verify_captcha_register + '\'' +
                ", verify_captcha_reset='" + verify_captcha_reset + '\'' +
                ", reset_password='" + reset_password + '\'' +
                ", txlogin='" + txlogin + '\'' +
                '}';
    }
}
