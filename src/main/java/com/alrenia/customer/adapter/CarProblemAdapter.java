/*
 * Shows problem types taken from a JSON object that maps keys to display names. setAppealTypes
 * copies the object's keys into problemKeys in iteration order, and positions index that list.
 * Each row shows the name looked up by its key. Callers map a chosen position back to its key
 * through getProblemKeys.
 */
package com.alrenia.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrenia.customer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 故障类型适配器（key -> 名称）
 */
public class CarProblemAdapter extends BaseAdapter {
    private List<String> problemKeys = new ArrayList<>();
    private JSONObject appealTypes = new JSONObject();

    /**
     * This method replaces the map and rebuilds the key list but does not notify the list. The
     * caller has to refresh the view after setting the types.
     */
    public void setAppealTypes(JSONObject appealTypes) {
        this.appealTypes = appealTypes;
        problemKeys.clear();
        Iterator<String> keys = appealTypes.keys();
        while (keys.hasNext()) {
            problemKeys.add(keys.next());
        }
    }

    public List<String> getProblemKeys() {
        return problemKeys;
    }

    @Override
    public int getCount() {
        return problemKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return problemKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_problem, parent, false);
        }
        TextView tvProblem = convertView.findViewById(R.id.tv_problem);
        // A key whose value is missing or not a string-convertible entry shows as empty text,
        // since optString falls back to "".
        tvProblem.setText(appealTypes.optString(problemKeys.get(position)));
        return convertView;
    }
}
