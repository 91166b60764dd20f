/*
 * Has no overrides: it builds the same rows as GetGiftListAdapter (name, gift code, delete button)
 * and reports deletes through DelGiftClickListener.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.obdeno.iddgame.mkt.entity.GameGiftItem;

import java.util.ArrayList;

/**
 * 我的礼包列表：与已领取礼包列表相同的行（名称、礼包码、删除）
 */
public class MyGiftListAdapter extends GetGiftListAdapter {

    public MyGiftListAdapter(Context context, LayoutInflater inflater, ArrayList<GameGiftItem> list) {
        super(context, inflater, list);
    }
}
