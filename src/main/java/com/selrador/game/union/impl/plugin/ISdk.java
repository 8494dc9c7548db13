/*
 * Full contract a channel SDK implements: setup from an Activity, account, payment and sharing
 * actions, and forwarding of Activity results, new intents and restarts. Unlike IUser,
 * showAccountCenter here returns nothing, and role data goes through submitExtendData rather than
 * submitExtraData.
 */
package com.selrador.game.union.impl.plugin;

import android.app.Activity;
import android.content.Intent;

import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.ShareParams;

public interface ISdk {


    void init(Activity activity);


    void share(ShareParams shareParams);


    void onActivityResult(int requestCode, int resultCode, Intent data);


    void onNewIntent(Intent intent);


    void onRestart();


    void login();


    void loginCustom(String data);


    void logout();


    void exit();


    void pay(GameUnionPayParams payParams);


    void showAccountCenter();


    void switchLogin();


    void realNameRegister();


    void queryAntiAddiction();


    void submitExtendData(GameUnionUserExtraData userExtraData);


    void postGiftCode(String giftCode);

}
