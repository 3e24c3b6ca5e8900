/*
 * Shows rental orders as list rows from a list of JSON objects. refresh swaps in a new list, and
 * addData appends into whichever list is current. getView formats each row's trip length by asking
 * DateUtil.getRemainTime about the order's createtime and endtime, then joins the day, hour and
 * minute parts into one label.
 */
package com.alrenia.customer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter{
    private ArrayList<JSONObject> data = null;// 列表数据
    private LayoutInflater mInflater;// 布局装载器对象

    /**
     * 构造函数
     * @param context 上下文
     */
    public OrderAdapter(Context context, ArrayList<JSONObject> data){
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so later addData calls append into that same list
        // object.
        this.data = data;
    }

    /**
     * 本列表中的数据项数目
     */
    @Override
    public int getCount() {

        // The list must be non-null once the adapter is attached.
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
        // Later addData calls append to dataitems itself.
        this.data = dataitems;
        notifyDataSetChanged();
    }
    public void addData(ArrayList<JSONObject> dataitems){
        // An empty batch changes nothing, so the list is not redrawn.
        if (dataitems.size()>0){
            for (int i=0;i<dataitems.size();i++){
                data.add(dataitems.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 本列表中的数据项目
     * @param position 项目的索引
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("MyListViewBase", "getView " + position + " " + convertView);
        OrderViewHolder holder ;
        if (convertView == null){
             convertView = mInflater.inflate(R.layout.recycler_rent_info, null);
             holder = new OrderViewHolder(convertView);
             convertView.setTag(holder);
        }else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = data.get(position);
        // times is read as days in [0], hours in [1] and minutes in [2]. A positive value in [3]
        // rounds the minutes up by one.
        long times[] = DateUtil.getRemainTime(jsonObject.optString("createtime"),jsonObject.optString("endtime"));
        String useTime = "";
        String useDays = times[0] > 0 ? times[0] + "天" : "";
        String useHours = times[1] > 0 ? times[1] + "小时" : "";
        // For example {0, 1, 5, 30} becomes "1小时6分". Days are omitted because they are zero, and 5
        // minutes becomes 6.
        if (times[3] > 0 ) {
            times[2] = times[2] + 1;
        }
        String useMinutes = times[2] > 0 ? times[2] + "分" : "";
        // Zero parts are dropped, so an all-zero result gives an empty duration after the label.
        useTime = useDays + useHours + useMinutes;
        holder.bikeCodeView.setText("车号:"+jsonObject.optString("bikecode"));
        holder.startTimeView.setText(jsonObject.optString("createtime"));
        holder.consumeView.setText("消费金额: "+jsonObject.optString("totalamount")+"元");
        holder.useTimeView.setText("行程时间："+useTime);
        return convertView;
    }
    /**
     * Caches the four text views of one row so recycled rows skip findViewById.
     */
    private static class OrderViewHolder{
        protected TextView bikeCodeView,consumeView,useTimeView,startTimeView;
        OrderViewHolder(View view){
            bindViews(view);
        }
        private void bindViews(View view) {
            bikeCodeView = view.findViewById(R.id.tv_bikecode);
            consumeView = view.findViewById(R.id.tv_consume);
            useTimeView = view.findViewById(R.id.tv_use_time);
            startTimeView = view.findViewById(R.id.tv_start_time);
        }
    }

}
