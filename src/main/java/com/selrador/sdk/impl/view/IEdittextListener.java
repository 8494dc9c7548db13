package com.selrador.sdk.impl.view;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框监听
 */
public interface IEdittextListener {
    //输入内容变化
    void onResult(EditText editText, String text);

    //点击输入框尾部图标
    void onEndSubmit(EditText editText, ImageView endImg);
}
