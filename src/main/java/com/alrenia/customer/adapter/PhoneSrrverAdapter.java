/*
 * Adapts a list of JSON objects to a list view using the platform's one-line text row. refresh
 * swaps the backing list and redraws. getView inflates a row or reuses one, tagging it with an
 * empty holder.
 */
package com.alrenia.customer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists JSON objects in plain android.R.layout.simple_list_item_1 rows. PhoneViewHolder has no
 * members, so no row fields are bound.
 */
public class PhoneSrrverAdapter extends BaseAdapter{
    private ArrayList<JSONObject> data = null;// 列表数据
    private LayoutInflater mInflater;// 布局装载器对象
    public final class PhoneViewHolder{

    }
    /**
     * 构造函数
     * @param context 上下文
     */
    public PhoneSrrverAdapter(Context context, ArrayList<JSONObject> data){
        this.mInflater = LayoutInflater.from(context);
        // Stores the caller's list reference.
        this.data = data;
    }

    /**
     * 本列表中的数据项数目
     */
    @Override
    public int getCount() {

        // The list must be non-null while the adapter is attached.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * 重新设置列表数据
     * @param dataitems 列表数据
     */
    public void refresh(ArrayList<JSONObject> dataitems){
        // Replaces the whole list and redraws every visible row.
        this.data = dataitems;
        notifyDataSetChanged();
    }

    /**
     * 本列表中的数据项目
     * @param position 项目的索引
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("MyListViewBase", "getView " + position + " " + convertView);
        PhoneViewHolder holder = null;
        if (convertView==null){
            holder = new PhoneViewHolder();
            // Passing the parent with attachToRoot false gives the row the parent's layout params,
            // while the row is still returned unattached for the list view to add.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            // The holder is tagged so the reuse branch can cast it back from a recycled view.
            convertView.setTag(holder);
        }else {
            holder = (PhoneViewHolder) convertView.getTag();
        }

        // Throws IndexOutOfBoundsException if the position is past the end of the current list.
        JSONObject jsonObject = data.get(position);

        return convertView;
    }

}
