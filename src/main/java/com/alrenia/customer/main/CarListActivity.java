/*
 * Lists bikes near the current position. Each successful fix from the inherited location callback
 * saves the coordinates as strings and queues a load on the main-thread handler, and the
 * pull-to-refresh gesture queues the same load. The load posts the latest coordinates to the
 * distance query, turns the "bikes" array of a successful reply into JSON objects and hands them
 * to a new adapter. Tapping a row opens LocationModeSourceActivity for that bike's code. No load
 * is queued before a fix or a refresh gesture, so latitude and longitude stay null until the first
 * successful fix.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.R;
import com.alrenia.customer.adapter.BikeAdapter;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class CarListActivity extends LocationBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Kept as strings because they are sent as form body parameters; only onLocationChanged writes
     * them, and only on a fix with error code 0.
     */
    private String latitude;
    private String longitude;
    /**
     * Updated only when the fix does not come from the GPS provider, so a GPS fix keeps the
     * previous value.
     */
    private String city;

    private BikeAdapter adapter;
    private ArrayList<JSONObject> carList;
    private ArrayList<String> plateList = new ArrayList<>();

    private final int msgInit = 1;
    private final int msgLoadCars = 2;

    /**
     * The handler is created with the activity on the main thread, so queued loads run there too;
     * only msgLoadCars has a case, and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadCars:
                    loadCars();
                    break;
            }
        }
    };

    //region: [ Activity生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);

        initViews();
        initData();

    }

    private void initViews() {
        initToolbar(true, "车辆列表", "");
        initRefresh();
        initRecycler();
    }

    private void initData() {

    }

//endregion

    //region: [ UI事件处理

    private void initRefresh() {

        refreshLayout = findViewById(R.id.srl_car);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because loadCars shows its own progress
                // dialog while the request runs.
                refreshLayout.setRefreshing(false);
                handler.sendEmptyMessage(msgLoadCars);
            }
        });
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.rv_car);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

//endregion

    //region: [ 获取车辆列表
    private void showCars(ArrayList<JSONObject> array) {

        // Every reply builds a new adapter that replaces the old one on the RecyclerView, so the
        // list shows exactly the latest reply.
        adapter = null;
        adapter = new BikeAdapter(array);

        adapter.setItemListener(new BikeAdapter.BikeItemListener() {
            @Override
            public void onItemClick(JSONObject bike) {

                Intent intent = new Intent(CarListActivity.this, LocationModeSourceActivity.class);
                // The target reads the plate from "licence_plate" and gets no "ble_control" extra,
                // so it falls back to 0 and installs its custom info window.
                intent.putExtra("isOneKeyRent",false);
                intent.putExtra("licence_plate", bike.optString("bikecode"));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(JSONObject bike) {
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void loadCars() {

        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/bike/queryBikeByDistance.json");
        // Both values are still null if the user refreshes before the first successful fix.
        params.addBodyParameter("lat", latitude);
        params.addBodyParameter("lng", longitude);

        DialogUtil.showProgressDialog(this, "加载中");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("车辆信息", response);
                // The dialog is dismissed before parsing, so it also closes when the reply is not
                // valid JSON.
                DialogUtil.dismissProgressDialog();

                try {

                    int resultCode = -1;

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("msg");

                    // "1" maps to 0 (show the list) and "0" maps to 1 (do nothing). Any other
                    // value keeps -1 and shows the server's msg, including a missing status, which
                    // optString returns as "".
                    switch (status) {
                        case "1":
                            resultCode = 0;
                            break;

                        case "0":
                            resultCode = 1;
                            break;
                    }

                    switch (resultCode) {
                        case 0:
                            // getJSONObject throws if "result" is missing; the catch only prints
                            // the trace, and the old list stays on screen.
                            JSONObject result = jsonObject.getJSONObject("result");
                            carList = FormatUtil.jsonArrayToArrayListJSONObject(result.optJSONArray("bikes"));
                            showCars(carList);
                            break;

                        case 1:
                            break;

                        default:
                            Toast.makeText(CarListActivity.this, message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
//endregion

    //region: [ 首先定位列表

    @Override
    public void onLocationChanged(AMapLocation location) {

        super.onLocationChanged(location);

        // Error code 0 marks a successful fix; only then are coordinates stored and a load queued,
        // so every successful fix reloads the list.
        if (location.getErrorCode() == 0) {

            if (!location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                city = location.getCity();
            }

            editor.putString("latitude", location.getLatitude() + "");
            editor.putString("longitude", location.getLongitude() + "");

            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
            handler.sendEmptyMessage(msgLoadCars);

        } else {
            // On failure the saved coordinates are blanked and the location client is stopped,
            // while the latitude and longitude fields keep their last values.
            editor.putString("latitude", "");
            editor.putString("longitude", "");
            locationClient.stopLocation();
        }

        // Writes the changes from either branch in one step.
        editor.apply();
    }

//endregion
}
