/*
 * Game-facing SDK operations plus Activity result, new-intent and restart hooks that mirror
 * IActivityLifecycleCallback. Every method returns void, and initSdk is the only one that receives
 * an IGameUnionSdkCallback; both of its arguments are marked @NonNull. Login, payment and exit
 * outcomes therefore have no return path in this contract other than that callback.
 */
package com.selrador.game.union.impl.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.sdk.GameUnionInitParams;

public interface IGameUnionSdkMethod {


    void initSdk(@NonNull GameUnionInitParams initParams, @NonNull IGameUnionSdkCallback callback);


    void login();


    void submitGameRoleInfo(GameUnionUserExtraData gameUnionUserExtraData);


    void pay(@NonNull GameUnionPayParams payParams);


    void logout();


    void exit();


    void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data);


    void onNewIntent(Activity activity, Intent intent);


    void onRestart(Activity activity);


}
