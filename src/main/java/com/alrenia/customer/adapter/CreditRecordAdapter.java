/*
 * Lists credit-score changes, with each row showing the change's type name, amount and time. The
 * type code in each record's "logtype" is turned into a name through logTypes. Those names can
 * arrive after the records, and setAccountLogTypes then redraws so rows switch from raw codes to
 * names. refresh swaps in a new list object, which CreditRecord2Adapter later appends to.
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
 * 信用积分变更记录
 */
public class CreditRecordAdapter extends BaseAdapter {
    /**
     * This field is protected so the paging subclass can append to it. refresh replaces it with
     * the caller's list.
     */
    protected ArrayList<JSONObject> data = null;// 列表数据
    private LayoutInflater mInflater;// 布局装载器对象
    private JSONObject logTypes = new JSONObject();// 记录类型 -> 名称

    /**
     * Holds a row's three text views in the row's tag, so getView looks them up only once per
     * inflated row.
     */
    public final class CreditViewHolder {
        public TextView typeView, creditView, timeView;
    }

    public CreditRecordAdapter(Context context, ArrayList<JSONObject> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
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

    /**
     * 设置记录类型名称
     */
    public void setAccountLogTypes(JSONObject logTypes) {
        // A null map is ignored, so the previous names stay instead of being cleared.
        if (logTypes != null) {
            this.logTypes = logTypes;
            notifyDataSetChanged();
        }
    }

    /**
     * 重新设置列表数据
     */
    public void refresh(ArrayList<JSONObject> dataitems) {
        this.data = dataitems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreditViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_credit_record, null);
            holder = new CreditViewHolder();
            holder.typeView = convertView.findViewById(R.id.tv_type);
            holder.creditView = convertView.findViewById(R.id.tv_credit);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (CreditViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = data.get(position);
        String type = jsonObject.optString("logtype");
        // When no name is known, the code itself is shown. For example, with logTypes {"1":"签到"},
        // type "1" shows 签到 and type "9" shows 9.
        holder.typeView.setText(logTypes.optString(type, type));
        holder.creditView.setText(jsonObject.optString("credit"));
        holder.timeView.setText(jsonObject.optString("createtime"));
        return convertView;
    }
}
