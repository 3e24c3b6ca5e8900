/*
 * Binds a list of bike JSON records to RecyclerView rows that show each bike's code and battery
 * percentage. Taps and long presses pass the row's record to an optional BikeItemListener. The
 * constructor stores the caller's list itself, so whoever changes that list must also notify the
 * adapter.
 */
package com.alrenia.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenia.customer.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows of bikes (bike code and battery) for CarListActivity; taps go to the BikeItemListener.
 */
public class BikeAdapter extends RecyclerView.Adapter<BikeAdapter.BikeHolder> {
    private ArrayList<JSONObject> data;
    /**
     * This listener may stay null. Both handlers check it on every event, so it can be set before
     * or after rows are bound.
     */
    private BikeItemListener itemListener;

    public interface BikeItemListener {
        void onItemClick(JSONObject bike);

        void onItemLongClick(JSONObject bike);
    }

    public BikeAdapter(ArrayList<JSONObject> data) {
        this.data = data;
    }

    public void setItemListener(BikeItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public BikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BikeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bike, parent, false));
    }

    @Override
    public void onBindViewHolder(BikeHolder holder, int position) {
        final JSONObject bike = data.get(position);
        // For example, a record with bikecode "A01" and electricity 80 shows "车号:A01  电量:80%". A
        // missing field shows as empty text between the labels.
        holder.tvBike.setText("车号:" + bike.optString("bikecode") + "  电量:" + bike.optString("electricity") + "%");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onItemClick(bike);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) itemListener.onItemLongClick(bike);
                // Returning true consumes the long press, so a plain click does not also fire
                // after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The holder keeps the single TextView, so findViewById runs only once, when a row is created.
     */
    static class BikeHolder extends RecyclerView.ViewHolder {
        TextView tvBike;

        BikeHolder(View itemView) {
            super(itemView);
            tvBike = itemView.findViewById(R.id.tv_bike);
        }
    }
}
