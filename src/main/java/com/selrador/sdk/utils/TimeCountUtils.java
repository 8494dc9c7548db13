/*
 * Runs a once-per-second countdown on the main thread. countDown stores the length and listener,
 * start resets and begins the countdown, and the tick runnable reports each remaining second and
 * then calls onFinish.
 */
package com.selrador.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时（主线程回调，每秒一次）
 */
public class TimeCountUtils {

    public interface IJdCountDownStateListener {
        //剩余秒数
        void onTick(long secondsLeft);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;
    private IJdCountDownStateListener listener;
    private long secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            IJdCountDownStateListener l = listener;
            // The chain ends at zero: with 3 seconds, onTick gets 3, 2 and 1 a second apart, and
            // onFinish comes one second after 1. With 0, onFinish comes at once.
            if (secondsLeft <= 0) {
                if (l != null) {
                    l.onFinish();
                }
                return;
            }
            if (l != null) {
                l.onTick(secondsLeft);
            }
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 设置倒计时秒数和监听，不会开始
     */
    public void countDown(int seconds, IJdCountDownStateListener listener) {
        this.seconds = seconds;
        this.listener = listener;
    }

    /**
     * 开始（或重新开始）倒计时，首次回调 onTick(seconds)
     */
    public void start() {
        Runnable begin = new Runnable() {
            @Override
            public void run() {
                // Removing any pending tick first lets start restart the countdown without two
                // chains running.
                handler.removeCallbacks(tick);
                secondsLeft = seconds;
                tick.run();
            }
        };
        // On the main thread it begins at once, so the first onTick happens inside start.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin.run();
        } else {
            handler.post(begin);
        }
    }
}
