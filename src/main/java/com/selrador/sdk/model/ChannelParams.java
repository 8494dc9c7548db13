/*
 * Mutable holder for three channel identifiers, all null until their setters run. toString prints
 * each one in quotes, so an unset field shows up as 'null' in logs.
 */
package com.selrador.sdk.model;

/**
 * 渠道参数（来自 APK 的 META-INF）
 */
public class ChannelParams {
    private String channel_ID;//渠道ID
    private String logicChannel;//逻辑渠道
    private String u8OldChannel;//旧渠道

    public String getChannel_ID() {
        return channel_ID;
    }

    public void setChannel_ID(String channel_ID) {
        this.channel_ID = channel_ID;
    }

    public String getLogicChannel() {
        return logicChannel;
    }

    public void setLogicChannel(String logicChannel) {
        this.logicChannel = logicChannel;
    }

    public String getU8OldChannel() {
        return u8OldChannel;
    }

    public void setU8OldChannel(String u8OldChannel) {
        this.u8OldChannel = u8OldChannel;
    }

    @Override
    public String toString() {
        return "ChannelParams{channel_ID='" + channel_ID + "', logicChannel='" + logicChannel
                + "', u8OldChannel='" + u8OldChannel + "'}";
    }
}
