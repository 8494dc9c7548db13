/*
 * Receiver of Application lifecycle events: base-context attach, creation with or without the
 * Application object, and configuration changes.
 */
package com.selrador.game.union.impl.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

    void onProxyAttachBaseContext(Context context);


    void onProxyCreate();

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration configuration);
}
