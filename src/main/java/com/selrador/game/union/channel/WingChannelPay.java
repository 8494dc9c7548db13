/*
 * Forwards payment requests to the shared WingChannelSdk singleton and reports every method name
 * as supported; the activity given to the constructor is not kept.
 */
package com.selrador.game.union.channel;

import android.app.Activity;

import com.selrador.game.union.impl.plugin.IPay;
import com.selrador.game.union.model.GameUnionPayParams;

public class WingChannelPay implements IPay {

    public WingChannelPay(Activity activity) {
    }

    @Override
    public void pay(GameUnionPayParams data) {
        WingChannelSdk.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
