/*
 * Exposes the channel's user features to the game-union layer by forwarding calls to the shared
 * WingChannelSdk. Creating an instance starts that SDK's initialization with the given activity,
 * so it must be constructed before any forwarded call can succeed. isSupportMethod answers from a
 * fixed list of names, and the other methods do nothing or return false.
 */
package com.selrador.game.union.channel;

import android.app.Activity;
import android.content.Intent;

import com.selrador.game.union.impl.plugin.IUser;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.utils.Arrays;

public class WingChannelUser implements IUser {
    /**
     * Compared with the name passed to isSupportMethod, so the entry is this interface's
     * submitExtraData, not the SDK's submitExtendData. Unlisted methods such as postGiftCode
     * report unsupported.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "switchLogin",
            "submitExtraData",
            "logout",
            "exit",
            "onActivityResult"
    };

    public WingChannelUser(Activity activity) {
        // Only starts initialization; readiness is signalled later through initSuccess.
        WingChannelSdk.getInstance().init(activity);
    }

    @Override
    public void login() {
        WingChannelSdk.getInstance().login();
    }

    @Override
    public void loginCustom(String customData) {

    }

    @Override
    public void switchLogin() {
        WingChannelSdk.getInstance().switchLogin();
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void logout() {
        WingChannelSdk.getInstance().logout();

    }

    @Override
    public void submitExtraData(GameUnionUserExtraData extraData) {
        WingChannelSdk.getInstance().submitExtendData(extraData);
    }

    @Override
    public void exit() {
        WingChannelSdk.getInstance().exit();
    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        WingChannelSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }


    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(this.supportedMethods, methodName);
    }
}
