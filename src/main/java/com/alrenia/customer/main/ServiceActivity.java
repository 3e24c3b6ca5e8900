/*
 * Lists customer-service contacts for the user's current city. LocationBaseActivity delivers fixes
 * to onLocationChanged. A successful fix stores the city code, stops location updates and calls
 * getServerPhone, which posts that code to the server. On success the contacts are copied into
 * serverList, and a GET_DATA message makes the handler refresh the adapter. A session error
 * triggers quickLogin and a retry; other errors are shown as a toast.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.alrenia.customer.util.Toast;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.R;
import com.alrenia.customer.adapter.CustomAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;

public class ServiceActivity extends LocationBaseActivity {

    private CustomAdapter customAdapter;
    private ListView lvCustomService;
    /**
     * Set only by a successful location fix, and getServerPhone is reached only after that
     * assignment, so the request carries the fix's city code.
     */
    private String cityCode;
    /**
     * This same instance is handed to the adapter in initData and is later cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<JSONObject> serverList = new ArrayList<>();
    private final int GET_DATA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_service);
        initView();
        initData();
    }

    private void initView() {
        //初始化toolbar界面
        initToolbar(true, "", "客户服务");

        lvCustomService = findViewById(R.id.lv_custom_service);
        // The divider height is given in dp and converted to pixels for the current screen
        // density.
        lvCustomService.setDividerHeight(DensityUtil.dip2px(2));

        lvCustomService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void initData() {
        customAdapter = new CustomAdapter();
        // The adapter is built on the still-empty list; rows appear only after a response and a
        // GET_DATA message.
        customAdapter.setServerList(serverList);
        lvCustomService.setAdapter(customAdapter);

    }



    /**
     * @method 请求服务电话
     */
    private void getServerPhone() {

        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams params = new RequestParams("https://app.example/android/appmember/open/queryCustomer.json");
            params.addBodyParameter("citycode", cityCode);
            DialogUtil.showProgressDialog(this, "正在获取客服信息");

            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    Log.i("客服信息", response);
                    DialogUtil.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString yields an empty string for a missing status; that matches no
                        // case, so such a response is ignored without any message.
                        String status = jsonObject.optString("status");
                        switch (status) {
                            case "1":
                                //成功获取

                                JSONObject jsonResult = jsonObject.optJSONObject("result");

                                // Clearing before adding keeps a repeated request, such as the
                                // retry after quickLogin, from duplicating contacts.
                                serverList.clear();
                                serverList.addAll(FormatUtil.jsonArrayToArrayListJSONObject(jsonResult.getJSONArray("customers")));

                                // The adapter refresh is routed through handler, whose
                                // handleMessage runs on the thread that created the activity.
                                handler.sendEmptyMessage(GET_DATA);


                                break;
                            case "0":
                                //返回错误信息

                                if (jsonObject.optString("errorcode").equals("50001")) {
                                    // After a successful quick login the request is repeated with
                                    // the same city code; otherwise the login prompt is shown.
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean success) {
                                            if (success) {
                                                getServerPhone();
                                            } else {
                                                showLoginNotice();

                                            }
                                        }
                                    });

                                } else {

                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(ServiceActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }

                                break;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }

    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_DATA:

                    customAdapter.notifyDataSetChanged();

                    break;
            }

        }
    };



    @Override
    public void onLocationChanged(AMapLocation location) {

        // A null location is ignored and leaves location updates running.
        if (location != null) {
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                cityCode = location.getCityCode();
                // Stopping after a good fix means one fix leads to one contact request rather than
                // a request on every update.
                locationClient.stopLocation();
                getServerPhone();
            } else {
                // Updates are stopped on failure as well, so no contact request follows from this
                // failure.
                locationClient.stopLocation();
                //定位失败
                Toast.makeText(this, "网络定位失败，请开启网络和GPS并重试", Toast.LENGTH_LONG).show();
            }
        }

    }

}
