/*
 * Lists riding-card packages, with each row showing the card's day count and price. The row at
 * selectItem is drawn in the accent colour and every other row in the icon colour. Callers move
 * the highlight with setSelectItem and read the backing list through getData.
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
 * 骑行卡套餐列表
 */
public class CardAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first package is highlighted before any
     * choice is made. A value outside 0..count-1 highlights no row.
     */
    private int selectItem = 0;

    public CardAdapter(Context context, ArrayList<JSONObject> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public List<JSONObject> getData() {
        return data;
    }

    /**
     * This only stores the index. Rows recolour on their next getView, so the caller notifies the
     * adapter after calling it.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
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
            convertView = mInflater.inflate(R.layout.item_card, null);
        }
        TextView tvDay = convertView.findViewById(R.id.tv_card_day);
        TextView tvPrice = convertView.findViewById(R.id.tv_card_price);
        JSONObject card = data.get(position);
        // For example, {"day":30,"price":"20"} shows "30天骑行卡" and "¥ 20".
        tvDay.setText(card.optString("day") + "天骑行卡");
        tvPrice.setText("¥ " + card.optString("price"));
        // The colour is set on every bind in both cases. A recycled row that was highlighted
        // therefore loses the accent colour when it shows another position.
        int color = context.getResources().getColor(position == selectItem ? R.color.colorAccent : R.color.icons);
        tvDay.setTextColor(color);
        tvPrice.setTextColor(color);
        return convertView;
    }
}
