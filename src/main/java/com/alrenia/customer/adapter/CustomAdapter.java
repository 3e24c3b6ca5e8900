/*
 * Shows a list of service contacts, each row holding a name and a number taken from a JSON object,
 * plus one fixed row that always comes last. setServerList supplies the list, and getCount and
 * getView both read it.
 */
package com.alrenia.customer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrenia.customer.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomAdapter extends BaseAdapter {
    private ArrayList<JSONObject> serverList;
    /**
     * Must be called with a non-null list before the list view asks for rows, because getCount and
     * getView read its size without a null check.
     */
    public void setServerList(ArrayList<JSONObject> serverList){
        this.serverList = serverList;
    }
    // 末尾额外一行显示微信客服
    @Override
    public int getCount() {
        // For example, three contacts give four rows: positions 0 to 2 come from the list and
        // position 3 is the fixed row.
        return serverList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceHolder holder = null;
        // A new row view is inflated only when no recycled view is offered, and its holder is
        // stored as the tag so reused views skip the lookups.
        if (convertView==null){
            convertView = View.inflate(parent.getContext(), R.layout.content_item_custom_service,null);
            holder = new ServiceHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ServiceHolder) convertView.getTag();
        }
        // With an empty list the count is 1, so position 0 is the only row and it gets the fixed
        // text.
        if (serverList.size() ==0){
            holder.nameView.setText("微信客服");
            holder.numberView.setText("service_account01");
        }else if (position == serverList.size()){
            holder.nameView.setText("微信客服");
            holder.numberView.setText("service_account01");
        }else {
            // optString yields an empty string when a key is absent, so a partial object shows
            // blanks instead of throwing.
            holder.nameView.setText(serverList.get(position).optString("custname"));
            holder.numberView.setText(serverList.get(position).optString("servicetel"));
        }
        return convertView;
    }
    private static class ServiceHolder{
        TextView nameView,numberView;
        ServiceHolder(View view){
            nameView = view.findViewById(R.id.tv_name);
            numberView = view.findViewById(R.id.tv_number);
        }
    }
}
