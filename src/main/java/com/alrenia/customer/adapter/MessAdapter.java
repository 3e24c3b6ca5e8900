/*
 * Lists messages with their title, time and content, and is the base for AppealRequestAdapter.
 * That subclass relies on getView inflating item_mess and on getData exposing the backing list.
 * refresh replaces the list, while addData appends to whichever list is current.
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
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表适配器
 */
public class MessAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    private LayoutInflater mInflater;

    public MessAdapter(Context context, ArrayList<JSONObject> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public List<JSONObject> getData() {
        return data;
    }

    /**
     * Points the adapter at the given list. Later addData calls append to that same list object,
     * so the caller's list grows too.
     */
    public void refresh(ArrayList<JSONObject> dataitems) {
        this.data = dataitems;
        notifyDataSetChanged();
    }

    /**
     * Unlike the paging adapters, this appends even an empty page and always redraws. The current
     * list must not be null.
     */
    public void addData(ArrayList<JSONObject> dataitems) {
        data.addAll(dataitems);
        notifyDataSetChanged();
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
            // Inflating against parent with attachToRoot false keeps the row's layout params from
            // item_mess while letting the ListView attach the row itself.
            convertView = mInflater.inflate(R.layout.item_mess, parent, false);
        }
        JSONObject mess = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mess.optString("title"));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(mess.optString("createtime"));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(mess.optString("content"));
        return convertView;
    }
}
