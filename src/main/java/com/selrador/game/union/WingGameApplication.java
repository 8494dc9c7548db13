/*
 * Application entry point that can hand its lifecycle events to a proxy listener. In
 * attachBaseContext it reads a class name from meta-data, builds that class by reflection and
 * keeps it in listener. Later, onCreate and onConfigurationChanged forward to the proxy when one
 * exists. onCreate then registers this Application with the union manager whether or not a proxy
 * was found.
 */
package com.selrador.game.union;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selrador.game.union.impl.sdk.IApplicationListener;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.utils.SdkTools;
import com.zt.tool.logger.LoggerUtils;

public class WingGameApplication extends Application {
	private static final String DEFAULT_PKG_NAME = "com.selrador.game.union";
	private static final String PROXY_NAME       = "APPLICATION_PROXY_NAME";
	private IApplicationListener listener = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// listener is null when no meta-data entry was found or building the class failed, and the
		// lifecycle then goes on without a proxy.
		if (listener != null) {
			listener.onProxyCreate();
			// Both overloads are called, the no-argument one first.
			listener.onProxyCreate(this);
		}
		WingGameUnionManager.getInstance().setApplicationLifeCallback(this);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Android calls attachBaseContext before onCreate, so the proxy is resolved here and is
		// already in place when onCreate forwards to it.
		listener = initProxyApplication();
		log("attachBaseContext", "ProxyApplication:" + listener);
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns null when the meta-data value is null or empty, or when loading, constructing or
	 * casting the class throws; the exception is logged, not rethrown. The named class needs an
	 * accessible no-argument constructor for newInstance to succeed.
	 */
	private IApplicationListener initProxyApplication() {
		IApplicationListener listener = null;
		try {
			String proxyAppName = SdkTools.getInstance().getMetaData(this, PROXY_NAME);
			if (proxyAppName != null && !SdkTools.getInstance().isNullOrEmpty(proxyAppName)) {
				Class<?> delegate = Class.forName(proxyAppName);
				listener = (IApplicationListener) delegate.newInstance();
			} else {
				log("initProxyApplication", "No ProxyApplication");
			}
		} catch (Exception e) {
			error(e, "initProxyApplication");
		}
		return listener;
	}

	public void log(String funName, Object msg) {
		// The tag is reset on the shared logger before every message, using the simple name of the
		// runtime class.
		LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).log(funName, msg);
	}

	public void warn(String funName, String msg) {
		LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).warn(funName, msg);
	}

	public void error(Throwable t, String funName) {
		LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).error(t, funName);
	}
}
