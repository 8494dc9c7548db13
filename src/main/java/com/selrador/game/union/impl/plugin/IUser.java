/*
 * User-account plugin, plugin type 1, covering login, logout, exit and account actions plus
 * Activity result, new-intent and restart hooks. Its showAccountCenter returns a boolean, unlike
 * the void one in ISdk.
 */
package com.selrador.game.union.impl.plugin;

import android.content.Intent;

import com.selrador.game.union.model.GameUnionUserExtraData;

public interface IUser extends IPlugin {

    int PLUGIN_TYPE = 1;


    void onActivityResult(int requestCode, int resultCode, Intent data);


    void onNewIntent(Intent intent);


    void onRestart();


    void login();


    void loginCustom(String data);


    void logout();


    void exit();


    boolean showAccountCenter();


    void switchLogin();


    void realNameRegister();


    void queryAntiAddiction();


    void submitExtraData(GameUnionUserExtraData userExtraData);


    void postGiftCode(String giftCode);
}
