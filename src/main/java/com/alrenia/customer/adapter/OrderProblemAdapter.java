/*
 * A problem-type list for order appeals that marks the row at pos as selected. pos starts at -1,
 * so no row is marked at first.
 */
package com.alrenia.customer.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 订单申诉类型适配器，pos 条目初始为选中
 */
public class OrderProblemAdapter extends CarProblemAdapter {
    private int pos = -1;

    /**
     * Redraws so the marked row shows its selected state at once.
     */
    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == pos) {
            view.setSelected(true);
        }
        return view;
    }
}
