/*
 * Receiver of SDK outcomes: login success carries an SdkToken, errors carry a code and message,
 * and exit carries an isAutoLogin flag.
 */
package com.selrador.game.union.impl.sdk;

import com.selrador.game.union.model.SdkToken;

public interface IGameUnionSdkCallback {


    void loginSuccess(SdkToken sdkToken);


    void initSuccess();


    void logout();


    void submitGameInfoSuccess();


    void payCallback(String msg);


    void onErrorCallback(int errorCode, String errorMessage);


    void onExist(boolean isAutoLogin);


}
