/*
 * Button that appends a count to its original label.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带提醒数量的按钮：数量大于 0 时显示在按钮文字后
 */
public class NotificationButton extends Button {

    private final CharSequence mLabel;

    public NotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is captured once at construction; number 3 turns "Inbox" into "Inbox(3)", and
        // 0 or less restores "Inbox".
        mLabel = getText();
    }

    public void setNotificationNumber(int number) {
        setText(number > 0 ? mLabel + "(" + number + ")" : mLabel);
    }
}
