/*
 * Extends Android's ActivityLifecycleCallbacks with three hooks that the platform interface lacks:
 * activity results, restarts and new intents, each given the Activity involved.
 */
package com.selrador.game.union.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.Nullable;

public interface IActivityLifecycleCallback extends Application.ActivityLifecycleCallbacks {


    void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data);


    void onRestart(Activity activity);


    void onNewIntent(Activity activity, Intent intent);
}
