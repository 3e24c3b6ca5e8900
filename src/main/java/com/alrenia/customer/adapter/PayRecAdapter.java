/*
 * Lists payment records from JSON objects. Until setAccountLogTypes supplies a non-null object,
 * only records whose paystatus is PAID are drawn. Other rows still count in getCount but are
 * collapsed. The type label comes from referencetype: two codes have fixed labels, and any other
 * code is looked up by name in the log-type object.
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

public class PayRecAdapter extends BaseAdapter{
    private ArrayList<JSONObject> data = null;// 列表数据
    private LayoutInflater mInflater;// 布局装载器对象
    /**
     * Null until setAccountLogTypes is called. While it is non-null it lifts the PAID-only filter
     * and also names the types that have no fixed label.
     */
    private JSONObject accountLogTypes;// 账户日志类型名称
    public final class PayRecViewHolder{
        public TextView  numberView,timeView,moneyView,typeView,stateView;
    }
    /**
     * 构造函数
     * @param context 上下文
     */
    public PayRecAdapter(Context context, ArrayList<JSONObject> data){
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, which addData later appends to.
        this.data = data;
    }

    /**
     * 本列表中的数据项数目
     */
    @Override
    public int getCount() {

        // Includes hidden unpaid rows, so the count can exceed the number of visible rows.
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
        this.data = dataitems;
        notifyDataSetChanged();
    }
    public void addData(ArrayList<JSONObject> dataitems){
        // An empty batch skips the redraw.
        if (dataitems.size()>0){
            for (int i=0;i<dataitems.size();i++){
                data.add(dataitems.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 账户收支日志的类型名称; once set, every row is shown and named by its type.
     */
    public void setAccountLogTypes(JSONObject logTypes){
        // The redraw applies the new filter and names to rows already on screen. Passing null
        // brings back the PAID-only filter.
        this.accountLogTypes = logTypes;
        notifyDataSetChanged();
    }

    /**
     * 本列表中的数据项目
     * @param position 项目的索引
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("MyListViewBase", "getView " + position + " " + convertView);
        PayRecViewHolder holder = null;
        if (convertView==null){
            convertView = mInflater.inflate(R.layout.recycler_pay_record, null);
            holder = new PayRecViewHolder();
            holder.numberView = convertView.findViewById(R.id.tv_number);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.moneyView = convertView.findViewById(R.id.tv_money);
            holder.typeView = convertView.findViewById(R.id.tv_type);
            holder.stateView = convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        }else {
            holder = (PayRecViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = data.get(position);
        // For example, with no log types a record with paystatus "UNPAID" is hidden and a "PAID"
        // one is shown. With log types set, both are shown.
        if (accountLogTypes != null || jsonObject.optString("paystatus").equals("PAID")){
            convertView.setVisibility(View.VISIBLE);
            // Full-width, wrap-content params are set again because a recycled view may still
            // carry the 1x1 params from a hidden row.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.numberView.setText(jsonObject.optString("outerid"));
            switch (jsonObject.optString("referencetype")){
                case "DEPOSIT":
                    holder.typeView.setText("保证金");
                    break;
                case "RECHARGE":
                    holder.typeView.setText("租金账户");
                    break;
                default:
                    // optString returns an empty string for a missing key, so an unknown code
                    // shows a blank label either way.
                    holder.typeView.setText(accountLogTypes == null ? "" : accountLogTypes.optString(jsonObject.optString("referencetype")));
                    break;
            }

            holder.moneyView.setText(jsonObject.optString("paid")+"元");
            holder.timeView.setText(jsonObject.optString("paytime"));
        }else {
            // 未支付的记录隐藏
            convertView.setVisibility(View.GONE);
            // The row is hidden and also shrunk to 1x1 so it takes almost no space. The visible
            // branch undoes both changes when this view is reused.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(1,1));
        }
        return convertView;
    }

}
