package com.selrador.sdk.impl.view;

import android.widget.Button;
import android.widget.EditText;

/**
 * 验证码输入框监听
 */
public interface ICodeListener {
    //验证码内容变化
    void onResult(String code);

    //点击获取验证码
    void getCode(EditText editText, Button button);
}
