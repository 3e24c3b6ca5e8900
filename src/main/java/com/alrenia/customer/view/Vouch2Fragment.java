/*
 * Fragment that lists coupons from the used-and-expired query, filtered with opr NEQ on
 * usermemberid, through VoucherAdapter2. It uses the same voucher layout as Vouch1Fragment and
 * starts its single request from onCreateView. On success it swaps the empty-state image for the
 * list when total is positive, then refreshes the adapter with the returned rows. Without a
 * connection it shows a toast and sends nothing; status "0" shows the server message unless
 * errorcode is 50001.
 */
package com.alrenia.customer.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.VoucherAdapter2;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class Vouch2Fragment extends Fragment {
    ListView list_youhui;
    ImageView img_novouch;
    /**
     * The adapter is built over this empty list; a successful reply replaces it with the parsed
     * rows.
     */
    private ArrayList<JSONObject> couponList = new ArrayList<>();
    private VoucherAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局文件
        View view = inflater.inflate(R.layout.activity_vouc1, null);
        //初始化View对象
        list_youhui = view.findViewById(R.id.list_youhui);
        img_novouch = view.findViewById(R.id.img_novouch);
        //加载适配器
        adapter = new VoucherAdapter2(getActivity(), couponList);
        // The request starts after the adapter is attached, so the refresh in the callback reaches
        // an adapter that is already set.
        list_youhui.setAdapter(adapter);
        queryUsedAndExpiredCoupon();

        return view;
    }
    /**
     * 功能：封装网络操作
     *
     * @param requestParams
     * @param callBack
     */
    public void doHttp(RequestParams requestParams, NetUtil.CallBack callBack) {
        if (NetUtil.hasNet(getActivity())) {
            NetUtil.doXutilsHttp(getActivity(), requestParams, callBack);
        }
    }

    /**
     * 功能：查询代金券信息
     */
    private void queryUsedAndExpiredCoupon() {
        // This check warns with a toast and runs before doHttp's own silent check.
        if (!NetUtil.hasNet(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        //封装路径参数
        RequestParams requestParams = new RequestParams("https://app.service.example/android/appmember/coupon/queryUsedAndExpiredCoupon.json");
        // The three filters[0] fields are sent as separate indexed body fields that together form
        // one filter: key, operator and first value. Vouch3Fragment sends the same key with opr
        // NULL and no value.
        requestParams.addBodyParameter("filters[0].key", "usermemberid");
        requestParams.addBodyParameter("filters[0].opr", "NEQ");
        requestParams.addBodyParameter("filters[0].values[0]", "");
        requestParams.addBodyParameter("page", "1");
        // Only page 1 is requested, with at most 150 rows.
        requestParams.addBodyParameter("pageSize", "150");
        //处理返回的json数据
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String res) {
                Log.i("正在查询代金券信息", res);
                try {
                    JSONObject response = new JSONObject(res);
                    JSONObject jsonObject = null;
                    // getString makes a missing status throw into the catch below, so nothing is
                    // shown.
                    switch (response.getString("status")) {
                        case "1":
                            jsonObject = response.optJSONObject("result");
                            // A missing total yields NaN, which fails this test just as 0 does, so
                            // the empty-state image stays as the layout set it.
                            if (jsonObject.optDouble("total") > 0) {
                                img_novouch.setVisibility(View.GONE);
                                list_youhui.setVisibility(View.VISIBLE);
                            }
                            // A missing rows array throws here, after the visibility switch, and
                            // the adapter is not refreshed.
                            couponList = FormatUtil.jsonArrayToArrayListJSONObject(jsonObject.getJSONArray("rows"));
                            //装载数据，刷新列表
                            adapter.refresh(couponList);
                            break;
                        case "0":
                            if (!response.optString("errorcode").equals("50001")) {
                                String msg = response.optString("msg");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
