/*
 * A coupon history list that appends pages and labels each coupon as used or expired.
 */
package com.alrenia.customer.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 优惠券历史: used coupons carry the member who used them, the rest have expired.
 */
public class VoucherHistoryAdapter extends VoucherAdapter {

    public VoucherHistoryAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, data);
    }

    /**
     * An empty page changes nothing and skips the redraw.
     */
    public void addData(ArrayList<JSONObject> dataitems) {
        if (dataitems.size() > 0) {
            data.addAll(dataitems);
            notifyDataSetChanged();
        }
    }

    @Override
    protected String getState(JSONObject coupon) {
        // A non-empty usermemberid marks the coupon as used. A missing or empty one gives "" from
        // optString, so the coupon is labelled expired.
        return coupon.optString("usermemberid").equals("") ? "已过期" : "已使用";
    }
}
