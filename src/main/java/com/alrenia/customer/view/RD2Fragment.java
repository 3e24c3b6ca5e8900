/*
 * Fragment that shows deposit refund records in a ListView through RefundDepAdapter, loaded by one
 * request started from onCreateView. It reuses the account-record layout and list id, requests
 * page 1 with up to 150 rows, and on status "1" replaces refundList with the returned rows and
 * refreshes the adapter. Status "0" shows the server message unless errorcode is 50001; without a
 * connection the request is skipped without notice.
 */
package com.alrenia.customer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.RefundDepAdapter;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class RD2Fragment extends Fragment {
    ListView listView;
    private RefundDepAdapter depositAdapter;
    /**
     * Empty until the first successful reply; the adapter is created over this initial list.
     */
    private ArrayList<JSONObject> refundList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局文件
        View view = inflater.inflate(R.layout.activity_recod1, null);
        //初始化View
        listView = view.findViewById(R.id.list_zhanghu);
        //加载适配器
        depositAdapter = new RefundDepAdapter(getActivity(), refundList);
        // The query starts only after the adapter is attached, so the callback finds it already
        // set.
        listView.setAdapter(depositAdapter);
        queryRefundDeposit();
        return view;
    }

    /**
     * 功能：封装网络操作
     *
     * @param requestParams
     * @param callBack
     */
    public void doHttp(RequestParams requestParams, NetUtil.CallBack callBack) {
        // Without network this returns without sending anything and the callback is not invoked.
        if (NetUtil.hasNet(getActivity())) {
            NetUtil.doXutilsHttp(getActivity(), requestParams, callBack);
        }
    }

    /**
     * 功能：查询押金返回信息
     */
    private void queryRefundDeposit() {
        //封装路径参数
        RequestParams requestParams = new RequestParams("https://app.service.example/android/appmember/member/account/queryRefundDeposit.json");
        requestParams.addBodyParameter("page", "1");
        requestParams.addBodyParameter("pageSize", "150");

        //处理返回的json数据
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject response = new JSONObject(res);
                    JSONObject jsonObject = null;
                    // A reply without status matches no case and changes nothing.
                    switch (response.optString("status")) {
                        case "1":
                            jsonObject = response.optJSONObject("result");
                            refundList = FormatUtil.jsonArrayToArrayListJSONObject(jsonObject.optJSONArray("rows"));
                            //装载数据，刷新列表
                            depositAdapter.refresh(refundList);
                            break;
                        case "0":
                            if (!response.optString("errorcode").equals("50001")) {
                                String msg = response.optString("msg");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the list keeps its previous content.
                    e.printStackTrace();
                }
            }
        });
    }
}
