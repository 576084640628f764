/*
 * The logged-in user's profile with the tokens the server issued; kept in SharedPreferences as JSON.
 */
package com.selvolin.cijian.live.entity;

import java.util.List;

public class Me_detailInfo {

    private String user_id;
    private String token;
    private String rongyun_token;
    private String phone_number;
    private String name;
    private String gender;
    private String birthday;
    private String location;
    private String signature;
    private String label;
    private String headimage;
    private String headimage_thumb;
    private List<List<String>> backimage;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getHeadimage_thumb() {
        return headimage_thumb;
    }

    public void setHeadimage_thumb(String headimage_thumb) {
        this.headimage_thumb = headimage_thumb;
    }

    public List<List<String>> getBackimage() {
        return backimage;
    }

    public void setBackimage(List<List<String>> backimage) {
        this.backimage = backimage;
    }
}
