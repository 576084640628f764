/*
 * The logged-in user's profile with the tokens the server issued; kept in SharedPreferences as JSON.
 */
package com.selvolin.cijian.live.entity;

public class Me_detailInfo extends User_detailInfo {

    private String token;
    private String rongyun_token;
    private String phone_number;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRongyun_token() {
        return rongyun_token;
    }

    public void setRongyun_token(String rongyun_token) {
        this.rongyun_token = rongyun_token;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
