/*
 * A coupon list identical to VoucherAdapter, except that every row's state label reads 已使用.
 */
package com.alrenia.customer.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 已使用的优惠券列表
 */
public class VoucherAdapter2 extends VoucherAdapter {

    public VoucherAdapter2(Context context, ArrayList<JSONObject> data) {
        super(context, data);
    }

    @Override
    protected String getState(JSONObject coupon) {
        return "已使用";
    }
}
