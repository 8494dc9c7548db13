package com.selrador.sdk.model.api;

/**
 * 接口请求参数，经 Gson 转为 Map<String,String> 后提交
 */
public class ApiRequest {
    /**
     * The field names become the form keys. HttpManager logs this service value for each request.
     */
    private String service;//接口名
    private String data;//业务参数 JSON 字符串

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
