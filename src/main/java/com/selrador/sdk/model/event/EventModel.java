/*
 * Immutable event whose code and optional text payload are both fixed at construction. The
 * one-argument constructor leaves data null, which handlers such as Close_RealName treat as empty.
 */
package com.selrador.sdk.model.event;

/**
 * EventBus 事件，code 见 EventCode
 */
public class EventModel {
    private final int code;
    private final String data;

    public EventModel(int code) {
        this(code, null);
    }

    public EventModel(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EventModel{code=" + code + ", data='" + data + "'}";
    }
}
