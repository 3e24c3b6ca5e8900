/*
 * Lists coupons with their amount, name, expiry and a state label. The label comes from getState,
 * so subclasses reuse the whole row and change only that text. This base class labels every coupon
 * as usable; VoucherAdapter2, VoucherAdapter3 and VoucherHistoryAdapter override getState.
 */
package com.alrenia.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrenia.customer.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 可用优惠券列表; VoucherAdapter2/3 and VoucherHistoryAdapter show used and expired ones.
 */
public class VoucherAdapter extends BaseAdapter {
    /**
     * This field is protected so VoucherHistoryAdapter can append pages to it. refresh replaces it
     * with the caller's list.
     */
    protected ArrayList<JSONObject> data;
    private LayoutInflater mInflater;

    public VoucherAdapter(Context context, ArrayList<JSONObject> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void refresh(ArrayList<JSONObject> dataitems) {
        this.data = dataitems;
        notifyDataSetChanged();
    }

    /**
     * 优惠券状态
     */
    protected String getState(JSONObject coupon) {
        // This is the label for usable coupons, read once each time a row is bound. Subclasses
        // return their own label instead.
        return "可使用";
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_voucher, null);
        }
        // A field missing from the coupon shows as empty text after its prefix. For example, a
        // coupon with no amount shows "¥ " alone.
        JSONObject coupon = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_voucher_amount)).setText("¥ " + coupon.optString("amount"));
        ((TextView) convertView.findViewById(R.id.tv_voucher_name)).setText(coupon.optString("name"));
        ((TextView) convertView.findViewById(R.id.tv_voucher_time)).setText("有效期至 " + coupon.optString("endtime"));
        ((TextView) convertView.findViewById(R.id.tv_voucher_state)).setText(getState(coupon));
        return convertView;
    }
}
