/*
 * Drives a RecyclerView menu whose rows come from two parallel arrays of resource ids, one of
 * icons and one of titles. Only the first row also shows a money balance. An optional listener
 * gets click and long-click callbacks with the row's current layout position. Call the setters
 * before the menu is attached, because getItemCount reads tittles directly.
 */
package com.alrenia.customer.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;

public class UserMenuAdapter extends RecyclerView.Adapter<UserMenuAdapter.Vh>{
    //定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void  onItemLongClick(View view, int position);

    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Indexed by position alongside tittles, so it must be at least as long as tittles.
     */
    private int[] icons;
    /**
     * String resource ids. Its length sets the row count.
     */
    private int[] tittles;
    private Context context;
    private double money;
    /**
     * Does not notify, so the shown balance changes only when row 0 is bound again.
     */
    public void setMoney(double money){
        this.money = money;
    }
    public void setIcons(int[] icons){
        this.icons = icons;
    }
    public void setTittles(int[] tittles){
        this.tittles = tittles;
    }
    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is saved here and later used in onBindViewHolder, which RecyclerView only
        // calls after a holder has been created.
        context = parent.getContext();
        // With a null root, the layout's own root layout params are not applied.
        View view = View.inflate(context, R.layout.content_item_user_detail,null);
        return new Vh(view);
    }

    @Override
    public void onBindViewHolder(final Vh holder, int position) {
        //注意：position 是从0开始的
        holder.iv_left.setBackground(context.getResources().getDrawable(icons[position]));
        holder.tv_tittle.setText(tittles[position]);
        if (position == 0){
            // The double is concatenated as-is: 12.5 shows "￥12.5" and 10 shows "￥10.0".
            holder.tv_money.setText("￥"+money);
            holder.tv_money.setVisibility(View.VISIBLE);
        }else {
            // Explicitly hidden because a reused holder may have come from row 0.
            holder.tv_money.setVisibility(View.GONE);
        }
        holder.iv_right.setBackground(context.getResources().getDrawable(R.mipmap.icon_right_arrow));
        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of capturing the bind position, so
                    // it stays right after rows move.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also fire when the finger lifts.
                    return false;
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // Throws if setTittles was never called.
        return tittles.length;
    }

    class Vh extends RecyclerView.ViewHolder {
        ImageView iv_left,iv_right;
        TextView tv_tittle;
        TextView tv_money;
        Vh(View view) {
            super(view);
            iv_left = view.findViewById(R.id.iv_icon_left);
            tv_tittle = view.findViewById(R.id.tv_tittle);
            iv_right = view.findViewById(R.id.iv_icon_right);
            tv_money = view.findViewById(R.id.tv_money);
        }
    }
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
