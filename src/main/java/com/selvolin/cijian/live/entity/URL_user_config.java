/*
 * Holds twelve string values, each with a plain getter and setter and no checks, and
 * URL_queryurl_config keeps one instance as its user group. Ten fields are declared at the top.
 * Two more, delete_call_record and get_match_total_info, sit further down between accessors. That
 * placement changes nothing at runtime, since no field has an initializer and every field starts
 * null. Only the ten top fields appear in toString, so the other two must be read through their
 * getters when inspecting an instance.
 */
package com.selvolin.cijian.live.entity;

/**
 * 用户
 */
public class URL_user_config {
    private String add_backimage;
    private String delete_backimage;
    private String update_headimage;
    private String update_password;
    private String update_phone_number;
    private String update_user_detail;
    private String get_userinfo;
    private String get_backimage;
    private String get_name_headimage;
    /**
     * Last of the ten fields that toString prints.
     */
    private String get_call_record;

    public String getAdd_backimage() {
        return add_backimage;
    }

    public void setAdd_backimage(String add_backimage) {
        this.add_backimage = add_backimage;
    }

    public String getDelete_backimage() {
        return delete_backimage;
    }

    public void setDelete_backimage(String delete_backimage) {
        this.delete_backimage = delete_backimage;
    }

    public String getUpdate_headimage() {
        return update_headimage;
    }

    public void setUpdate_headimage(String update_headimage) {
        this.update_headimage = update_headimage;
    }

    public String getUpdate_password() {
        return update_password;
    }

    public void setUpdate_password(String update_password) {
        this.update_password = update_password;
    }

    public String getUpdate_phone_number() {
        return update_phone_number;
    }

    public void setUpdate_phone_number(String update_phone_number) {
        this.update_phone_number = update_phone_number;
    }

    public String getUpdate_user_detail() {
        return update_user_detail;
    }

    public void setUpdate_user_detail(String update_user_detail) {
        this.update_user_detail = update_user_detail;
    }

    public String getGet_userinfo() {
        return get_userinfo;
    }

    public void setGet_userinfo(String get_userinfo) {
        this.get_userinfo = get_userinfo;
    }

    public String getGet_backimage() {
        return get_backimage;
    }

    public void setGet_backimage(String get_backimage) {
        this.get_backimage = get_backimage;
    }

    public String getGet_name_headimage() {
        return get_name_headimage;
    }

    public void setGet_name_headimage(String get_name_headimage) {
        this.get_name_headimage = get_name_headimage;
    }

    public String getGet_call_record() {
        return get_call_record;
    }

    public void setGet_call_record(String get_call_record) {
        this.get_call_record = get_call_record;
    }

    /**
     * Declared after the first ten fields' accessors. It starts null like the rest and is read and
     * written only through the two methods below.
     */
    private String delete_call_record;

    public String getDelete_call_record() {
        return delete_call_record;
    }

    public void setDelete_call_record(String delete_call_record) {
        this.delete_call_record = delete_call_record;
    }
    /**
     * Like delete_call_record, it is declared mid-class and left out of toString, so a logged
     * instance gives no sign of whether it is set.
     */
    private String get_match_total_info;

    public String getGet_match_total_info() {
        return get_match_total_info;
    }

    public void setGet_match_total_info(String get_match_total_info) {
        this.get_match_total_info = get_match_total_info;
    }

    /**
     * Prints the ten top fields in declaration order, each in single quotes, and prints null
     * values as 'null'. The two later fields are not included.
     */
    @Override
    public String toString() {
        return "URL_user_config{" +
                "add_backimage='" + add_backimage + '\'' +
                ", delete_backimage='" + delete_backimage + '\'' +
                ", update_headimage='" + update_headimage + '\'' +
                ", update_password='" + update_password + '\'' +
                ", update_phone_number='" + update_phone_number + '\'' +
                ", update_user_detail='" + update_user_detail + '\'' +
                ", get_userinfo='" + get_userinfo + '\'' +
                ", get_backimage='" + get_backimage + '\'' +
                ", get_name_headimage='" + get_name_headimage + '\'' +
                ", get_call_record='" + get_call_record + '\'' +
                '}';
    }
}
