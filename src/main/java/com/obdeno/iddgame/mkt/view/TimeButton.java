/*
 * Button that runs a countdown once started: it disables itself, shows the remaining whole seconds
 * plus a suffix on each tick, then re-enables with a retry label. The fluent setters change the
 * length and texts, and setLenght must run before startTime because the timer reads the length
 * only when it is created.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.obdeno.iddgame.mkt.config.Config;

/**
 * 时间的button
 *
 *
 */
public class TimeButton extends Button {

    /**
     * Countdown length in milliseconds, read only when startTime builds the timer.
     */
    private long lenght = 60 * 1000;// 时间长度，默认60s
    private String textafter = "秒";
    private String textbefore = "获取验证码";
    private String textComplete = "重新获取";

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTime() {
        // Disabled so a second tap cannot start an overlapping timer while this one runs.
        setEnabled(false);
        CountDownTimer mTimer = new CountDownTimer(lenght, Config.SECONDS) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so with 59,400 ms left the text shows 59 followed by
                // the suffix.
                setText(millisUntilFinished / 1000 + textafter);
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(textComplete);
            }
        };
        mTimer.start();
    }

    /**
     * 和activity的onCreate()方法同步
     */
    public void onCreate() {
        startTime();
    }

    /**
     * 设置计时时候显示的文本
     *
     * @param text 将要设置的文字
     */
    public TimeButton setTextAfter(String text) {
        this.textafter = text;
        return this;
    }

    /**
     * 设置点击之前的文本
     *
     * @param text 将要设置的文字
     */
    public TimeButton setTextBefore(String text) {
        this.textbefore = text;
        // Shown immediately; the countdown never restores this text and ends on textComplete
        // instead.
        setText(textbefore);
        return this;
    }


    /**
     * 设置到计时长度
     *
     * @param lenght 时间 默认毫秒
     * @return
     */
    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

}
