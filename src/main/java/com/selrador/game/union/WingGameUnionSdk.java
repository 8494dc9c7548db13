/*
 * Public entry point for the game union SDK, built as a lazily created singleton. Each method
 * passes its arguments straight to the WingGameUnionManager singleton: init, login, role info,
 * logout, pay, exit and three Activity callbacks. It keeps no state besides the instance itself.
 */
package com.selrador.game.union;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrador.game.union.impl.sdk.IGameUnionSdkCallback;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.sdk.GameUnionInitParams;

public class WingGameUnionSdk {
	private static WingGameUnionSdk instance = null;

	/**
	 * Creation happens under the class lock, so concurrent first calls share one instance; the
	 * return reads the field after leaving the lock.
	 */
	public static WingGameUnionSdk getInstance() {
		synchronized (WingGameUnionSdk.class) {
			if (instance == null) {
				instance = new WingGameUnionSdk();
			}
		}
		return instance;
	}

	public void initSdk(@NonNull GameUnionInitParams params, @NonNull IGameUnionSdkCallback callback) {
		WingGameUnionManager.getInstance().initSdk(params, callback);
	}

	public void login() {
		WingGameUnionManager.getInstance().login();
	}

	public void submitGameRoleInfo(GameUnionUserExtraData gameUnionUserExtraData) {
		WingGameUnionManager.getInstance().submitGameRoleInfo(gameUnionUserExtraData);
	}

	public void logout() {
		WingGameUnionManager.getInstance().logout();
	}

	public void pay(@NonNull GameUnionPayParams params) {
		WingGameUnionManager.getInstance().pay(params);
	}

	public void exit() {
		WingGameUnionManager.getInstance().exit();
	}

	/**
	 * These three pass the given Activity together with its Intent or result codes through
	 * unchanged.
	 */
	public void onNewIntent(Activity context, Intent intent) {
		WingGameUnionManager.getInstance().onNewIntent(context, intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
		WingGameUnionManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onRestart(Activity context) {
		WingGameUnionManager.getInstance().onRestart(context);
	}
}
