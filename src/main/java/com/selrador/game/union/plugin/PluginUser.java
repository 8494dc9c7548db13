/*
 * Lazily created singleton that routes every user-account call to one IUser delegate chosen by
 * init. The calls cover login, custom login, account switching, the account center, logout, extra
 * data submission, exit, gift codes, real-name registration, anti-addiction queries and activity
 * callbacks. init must come first: until it sets userPlugin, every forwarder does nothing and both
 * boolean queries return false. Each forwarder wraps the delegate call in a try block, so an
 * exception is logged and swallowed, and callers cannot tell a failed call from a successful one.
 */
package com.selrador.game.union.plugin;

import android.content.Intent;

import com.selrador.game.union.channel.WingChannelUser;
import com.selrador.game.union.impl.plugin.IUser;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.Constants;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.utils.plugin.PluginFactory;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

/**
 * 用户插件
 *
 */
public class PluginUser implements IUser, ILoggerListener {
    /**
     * 单例
     */
    private static PluginUser instance;
    /**
     * 插件
     */
    private IUser userPlugin;
    /**
     * 默认渠道
     */
    private int defaultChannel = Integer.parseInt(WingGameUnionManager.getInstance().getDefaultChannel());

    /**
     * The class lock makes concurrent first calls share one instance. Construction parses the
     * manager's default channel, so a non-numeric value makes this call throw
     * NumberFormatException, which no catch here handles.
     */
    public static PluginUser getInstance() {
        synchronized (PluginUser.class) {
            if (instance == null) {
                instance = new PluginUser();
            }
        }
        return instance;
    }

    /**
     * Picks the delegate. A channel equal to the default gets WingChannelUser on the game activity
     * at once. Any other channel asks the factory for a user plugin and falls back to
     * WingChannelUser when the factory returns null. For example, with default 1, init(1) skips
     * the factory while init(5) consults it. Calling init again replaces the delegate.
     */
    public void init(int cpChannel) {
        try {
            if (cpChannel == defaultChannel) {
                userPlugin = new WingChannelUser(WingGameUnionManager.getInstance().getInitParams().getGameActivity());
                return;
            }
            // If the factory's object is not an IUser, the cast throws before assignment; the
            // catch logs it and userPlugin keeps its previous value, which is null on a first
            // call.
            userPlugin = (IUser) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_USER);
            if (userPlugin == null) {
                userPlugin = new WingChannelUser(WingGameUnionManager.getInstance().getInitParams().getGameActivity());
            }
        } catch (Exception e) {
            error(e, "init");
        }
    }

    @Override
    public void login() {
        try {
            if (userPlugin != null) {
                userPlugin.login();
            }

        } catch (Exception e) {
            error(e, "login");
        }
    }

    @Override
    public void loginCustom(String extension) {
        try {
            if (userPlugin != null) {
                // The extension string passes through untouched, null included; its meaning is
                // left to the delegate.
                userPlugin.loginCustom(extension);
            }
        } catch (Exception e) {
            error(e, "loginCustom");
        }
    }

    @Override
    public void switchLogin() {
        try {
            if (userPlugin != null) {
                userPlugin.switchLogin();
            }
        } catch (Exception e) {
            error(e, "switchLogin");
        }
    }

    /**
     * Returns the delegate's answer, or false when no delegate is set or it throws, so a false
     * result does not say which case occurred.
     */
    @Override
    public boolean showAccountCenter() {
        boolean result = false;
        try {
            if (userPlugin != null) {
                result = userPlugin.showAccountCenter();
            }

        } catch (Exception e) {
            error(e, "showAccountCenter");
        }
        return result;
    }

    @Override
    public void logout() {
        try {
            if (userPlugin != null) {
                userPlugin.logout();
            }
        } catch (Exception e) {
            error(e, "logout");
        }
    }

    @Override
    public void submitExtraData(GameUnionUserExtraData extraData) {
        try {
            if (userPlugin != null) {
                userPlugin.submitExtraData(extraData);
            }

        } catch (Exception e) {
            error(e, "submitExtraData");
        }
    }

    @Override
    public void exit() {
        try {
            if (userPlugin != null) {
                userPlugin.exit();
            }
        } catch (Exception e) {
            error(e, "exit");
        }
    }

    @Override
    public void postGiftCode(String code) {
        try {
            if (userPlugin != null) {
                userPlugin.postGiftCode(code);
            }
        } catch (Exception e) {
            error(e, "postGiftCode");
        }
    }

    @Override
    public void realNameRegister() {
        try {
            if (userPlugin != null) {
                userPlugin.realNameRegister();
            }
        } catch (Exception e) {
            error(e, "realNameRegister");
        }
    }

    @Override
    public void queryAntiAddiction() {
        try {
            if (userPlugin != null) {
                userPlugin.queryAntiAddiction();
            }
        } catch (Exception e) {
            error(e, "queryAntiAddiction");
        }
    }

    /**
     * Activity callbacks reach the delegate only after init; results delivered earlier are dropped
     * without any log entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (userPlugin != null) {
                userPlugin.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            error(e, "onActivityResult");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            if (userPlugin != null) {
                userPlugin.onNewIntent(intent);
            }
        } catch (Exception e) {
            error(e, "onActivityResult");
        }
    }

    @Override
    public void onRestart() {
        try {
            if (userPlugin != null) {
                userPlugin.onRestart();
            }
        } catch (Exception e) {
            error(e, "onActivityResult");
        }
    }

    /**
     * Answers whether the delegate supports the named method; returns false before init or when
     * the delegate throws.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        boolean result = false;
        try {
            if (userPlugin != null) {
                result = userPlugin.isSupportMethod(methodName);
            }
        } catch (Exception e) {
            error(e, "isSupport");
        }
        return result;
    }


    /**
     * Each logging method sets the LoggerUtils tag to this class's simple name before writing the
     * entry.
     */
    @Override
    public void log(String tag, Object msg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).log(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).warn(tag, msg);
    }

    @Override
    public void error(Throwable ex, String tag) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).error(ex, tag);
    }
}
