/*
 * Lists deposit refund records from JSON objects, showing creation time, amount and a status line.
 * Unlike the similar adapters, getItem returns the record itself. refresh replaces the list and
 * addData appends to it. The status line text is chosen from the record's refundstatus.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class RefundDepAdapter extends BaseAdapter{
    private ArrayList<JSONObject> data = null;// 列表数据
    private LayoutInflater mInflater;// 布局装载器对象
    public final class RefundViewHolder{
        public TextView  createTimeView,moneyView,typeView,giveView;
    }
    /**
     * 构造函数
     * @param context 上下文
     */
    public RefundDepAdapter(Context context, ArrayList<JSONObject> data){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * 本列表中的数据项数目
     */
    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the backing JSON object, so item click handlers can read the record directly.
        return data.get(position);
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
        this.data = dataitems;
        notifyDataSetChanged();
    }
    /**
     * Appends into the current list object. An empty batch skips the redraw.
     */
    public void addData(ArrayList<JSONObject> dataitems){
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
        RefundViewHolder holder = null;
        if (convertView==null){
            convertView = mInflater.inflate(R.layout.refund_dep_record, null);
            holder = new RefundViewHolder();
            holder.createTimeView = convertView.findViewById(R.id.tv_create_time);
            holder.moneyView = convertView.findViewById(R.id.tv_money);
            holder.typeView = convertView.findViewById(R.id.tv_type);
            holder.giveView = convertView.findViewById(R.id.tv_give);
            convertView.setTag(holder);
        }else {
            holder = (RefundViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = data.get(position);

        holder.createTimeView.setText(jsonObject.optString("createtime"));
        // Status values are matched literally: WAIT shows a fixed confirmation, REJETED shows the
        // rejection and any remark, and CANCELED shows the remark alone. Any other status writes
        // no text.
        switch (jsonObject.optString("refundstatus")){
            case "WAIT":
                holder.giveView.setText("已确认退款，实际到账时间以银行为准！");
                break;
            case "REJETED":
                // The remark is trimmed so a whitespace-only remark counts as empty. For example "
                // " gives "已拒绝", while "资料不全" gives "已拒绝，资料不全".
                String remark = jsonObject.optString("remark").trim();
                if (remark.equals("")){
                    holder.giveView.setText("已拒绝");
                }else {
                    holder.giveView.setText("已拒绝，"+remark);
                }
                break;
            case "CANCELED":
                // With no break, CANCELED falls into default, which only breaks, so nothing
                // further happens.
                holder.giveView.setText(jsonObject.optString("remark"));
            default:
                break;
        }
        // The amount string is shown as received, with the unit appended.
        holder.moneyView.setText(jsonObject.optString("totalamount")+"元");
        return convertView;
    }

}
