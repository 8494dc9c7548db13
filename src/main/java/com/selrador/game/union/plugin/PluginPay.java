/*
 * Lazily created singleton that forwards pay calls to one IPay delegate chosen in init. When the
 * channel equals the default channel, init uses a WingChannelPay bound to the game activity.
 * Otherwise it uses whatever PluginFactory loads for the pay type, and falls back to
 * WingChannelPay if that is null. init must run before pay or isSupportMethod; until then
 * payPlugin is null, pay does nothing and isSupportMethod answers false. Every exception is caught
 * and logged under this class's simple name, so callers never see a failure.
 */
package com.selrador.game.union.plugin;

import com.selrador.game.union.channel.WingChannelPay;
import com.selrador.game.union.impl.plugin.IPay;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.Constants;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.utils.plugin.PluginFactory;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

/**
 * 支付插件
 *
 */
public class PluginPay implements IPay, ILoggerListener {
    /**
     * 单例
     */
    private static PluginPay instance;
    /**
     * 支付插件
     */
    private IPay payPlugin;
    /**
     * 渠道默认
     */
    private int defaultChannel = Integer.parseInt(WingGameUnionManager.getInstance().getDefaultChannel());

    /**
     * The class lock makes first-call creation happen once across threads. Construction parses the
     * manager's default channel, so a non-numeric value throws NumberFormatException out of this
     * call.
     */
    public static PluginPay getInstance() {
        synchronized (PluginPay.class) {
            if (instance == null) {
                instance = new PluginPay();
            }
        }
        return instance;
    }

    public void init(int cpChannel) {
        try {
            if (cpChannel == defaultChannel) {
                payPlugin = new WingChannelPay(WingGameUnionManager.getInstance().getInitParams().getGameActivity());
                return;
            }
            // If the factory's object is not an IPay, the cast throws before assignment; the catch
            // logs it and payPlugin keeps its previous value, which is null on a first call.
            payPlugin = (IPay) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_PAY);
            if (payPlugin == null) {
                /*默认*/
                payPlugin = new WingChannelPay(WingGameUnionManager.getInstance().getInitParams().getGameActivity());
            }
        } catch (Exception e) {
            error(e, "init");
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        boolean result = false;
        try {
            if (payPlugin != null) {
                result = payPlugin.isSupportMethod(methodName);
            }
        } catch (Exception e) {
            error(e, "isSupport");
        }
        return result;
    }

    @Override
    public void pay(GameUnionPayParams params) {
        try {
            if (payPlugin != null) {
                payPlugin.pay(params);
            }
        } catch (Exception e) {
            error(e, "pay");
        }
    }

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
