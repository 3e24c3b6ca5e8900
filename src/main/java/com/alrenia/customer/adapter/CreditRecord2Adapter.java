/*
 * A credit-record list that grows page by page, appending each fetched page to the list it
 * inherits from CreditRecordAdapter.
 */
package com.alrenia.customer.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 信用积分变更记录（分页）
 */
public class CreditRecord2Adapter extends CreditRecordAdapter {

    public CreditRecord2Adapter(Context context, ArrayList<JSONObject> data) {
        super(context, data);
    }

    /**
     * 追加一页数据
     */
    public void addData(ArrayList<JSONObject> dataitems) {
        // An empty page leaves the list untouched and skips the redraw.
        if (dataitems.size() > 0) {
            data.addAll(dataitems);
            notifyDataSetChanged();
        }
    }
}
