package com.selrador.sdk.impl.view;

/**
 * 标题栏监听
 */
public interface ITitleListener {
    //点击关闭
    void onClose();
}
