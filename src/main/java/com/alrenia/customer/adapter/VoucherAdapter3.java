/*
 * A coupon list identical to VoucherAdapter, except that every row's state label reads 已过期.
 */
package com.alrenia.customer.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 已过期的优惠券列表
 */
public class VoucherAdapter3 extends VoucherAdapter {

    public VoucherAdapter3(Context context, ArrayList<JSONObject> data) {
        super(context, data);
    }

    @Override
    protected String getState(JSONObject coupon) {
        return "已过期";
    }
}
