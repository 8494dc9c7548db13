/*
 * Mutable holder for four device description strings. Every field starts as an empty string, so an
 * unfilled bean returns "" from its getters and prints empty quotes in toString. A setter given
 * null stores null, and that default is lost.
 */
package com.selrador.sdk.model;

/**
 * 设备信息
 */
public class DeviceBean {
    private String android_version = "";//安卓版本
    private String manufacturer = "";//制造商
    private String brand = "";//品牌
    private String model = "";//型号

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return "DeviceBean{android_version='" + android_version + "', manufacturer='" + manufacturer
                + "', brand='" + brand + "', model='" + model + "'}";
    }
}
