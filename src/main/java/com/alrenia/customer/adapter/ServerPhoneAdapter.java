/*
 * Lists service phone numbers as bare TextViews built in code, reading each row's "phone" entry
 * from a list of maps.
 */
package com.alrenia.customer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per service phone number (rows keyed "phone"), each a plain TextView.
 */
public class ServerPhoneAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public ServerPhoneAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is created here as a TextView, so a view recycled from this list can be cast
        // back to one.
        TextView phone = (TextView) convertView;
        if (phone == null) {
            phone = new TextView(context);
            phone.setGravity(Gravity.CENTER);
            // Converts 12 dp to pixels. On a screen with density 2.0, 12 * 2.0 gives 24 px of
            // padding on each side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            phone.setPadding(padding, padding, padding, padding);
        }
        // String.valueOf turns a missing "phone" entry into the text "null" instead of throwing.
        phone.setText(String.valueOf(data.get(position).get("phone")));
        return phone;
    }
}
