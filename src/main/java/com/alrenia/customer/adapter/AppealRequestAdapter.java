/*
 * Lists appeal records by reusing the message row from MessAdapter, overwriting its title with the
 * order number and its content with the appeal status. Tapping a row opens AppealDetailActivity
 * and passes the record's fields to it as string extras, one per key in KEYS.
 */
package com.alrenia.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.main.AppealDetailActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申诉记录适配器，点击条目查看处理进度
 */
public class AppealRequestAdapter extends MessAdapter {
    /**
     * These fields are copied into the detail screen's intent. A key missing from the record is
     * sent as an empty string, because optString returns "" for absent keys.
     */
    private static final String[] KEYS = {"orderno", "appealtype", "reason", "createtime", "appealtime", "remark", "appealstatus"};

    public AppealRequestAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and fills its title, time and content. The next
        // two lines replace the title and content, so the parent's createtime text stays.
        convertView = super.getView(position, convertView, parent);
        final JSONObject appeal = getData().get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText("订单号：" + appeal.optString("orderno"));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(appeal.optString("appealstatus"));
        // The listener is set again on every bind, so a recycled row opens the record now at this
        // position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AppealDetailActivity.class);
                for (String key : KEYS) {
                    intent.putExtra(key, appeal.optString(key));
                }
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
