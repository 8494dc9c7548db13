/*
 * Read-only holder for customer-service contacts. With no setters, its fields are filled only by
 * reflection, as in WingActivity's Gson parse, and stay null otherwise.
 */
package com.selrador.sdk.model;

/**
 * 客服信息（sdk.faq.getQQInfoForgetPass 返回）
 */
public class CustomerInfo {
    private String url;//官方网址
    private String qq;//客服QQ
    private String phone;//客服热线

    public String getUrl() {
        return url;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return "CustomerInfo{url='" + url + "', qq='" + qq + "', phone='" + phone + "'}";
    }
}
