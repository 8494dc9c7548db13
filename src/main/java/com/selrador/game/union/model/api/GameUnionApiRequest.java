/*
 * Builds the envelope for one union API call. The constructor copies appID from the current init
 * params, and the caller then sets service, the channel ids, uuid, extension and sign before the
 * fields are turned into form values.
 */
package com.selrador.game.union.model.api;

import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.sdk.GameUnionInitParams;

/**
 * 联运接口请求参数（Gson 转为 Map<String,String> 后表单提交，字段只能是字符串）
 */
public class GameUnionApiRequest {

    private String service;
    private String appID;
    private String channelID;
    private String sdkChannelID;
    private String uuid;
    private String extension;
    private String sign;

    /**
     * The init params are read once at construction, so a request built before init carries a null
     * appID, and one built before a re-init keeps the old appID.
     */
    public GameUnionApiRequest() {
        // appID 取自初始化参数，与签名中的 appID 一致
        GameUnionInitParams initParams = WingGameUnionManager.getInstance().getInitParams();
        // The null check avoids a crash before init; appID then stays null instead.
        appID = initParams == null ? null : initParams.getAppId();
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setSdkChannelID(String sdkChannelID) {
        this.sdkChannelID = sdkChannelID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
