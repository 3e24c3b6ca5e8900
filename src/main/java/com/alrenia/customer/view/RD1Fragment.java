/*
 * Fragment that lists account log records in a ListView through PayRecAdapter. Loading takes two
 * chained requests: onCreateView asks for the log types first, and only after they arrive and are
 * handed to the adapter does it ask for the records. Both replies are parsed the same way: status
 * "1" carries data under result, status "0" shows the server message as a toast unless errorcode
 * is 50001, and any other status is ignored.
 */
package com.alrenia.customer.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.PayRecAdapter;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class RD1Fragment extends Fragment {
    ListView listView;
    PayRecAdapter payAdapter;
    /**
     * Starts empty so the adapter can be built before any data arrives; each successful records
     * reply replaces it with a new list.
     */
    private ArrayList<JSONObject> logList = new ArrayList<>();
    /**
     * Type map read from result.memberAccountLogTypes; kept here and also passed to the adapter.
     */
    private JSONObject logTypes;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局文件
        View view = inflater.inflate(R.layout.activity_recod1, null);
        //初始化View
        listView = view.findViewById(R.id.list_zhanghu);

        //加载适配器
        payAdapter = new PayRecAdapter(getActivity(), logList);
        // The list shows the adapter's empty data until both chained requests have completed.
        listView.setAdapter(payAdapter);

        //获取日志类型并查询账户收支信息
        getAccountLogTypes();
        return view;
    }

    /**
     * 功能：封装网络操作
     *
     * @param requestParams
     * @param callBack
     */
    public void doHttp(RequestParams requestParams, NetUtil.CallBack callBack) {
        // With no connection the request is skipped without notice and the callback never runs, so
        // the list stays as it is.
        if (NetUtil.hasNet(getActivity())) {
            NetUtil.doXutilsHttp(getActivity(), requestParams, callBack);
        }
    }

    /**
     * 功能：获取账户收支记录
     */
    private void getPayAccountOrder() {
        //封装路径参数
        RequestParams requestParams = new RequestParams("https://app.service.example/android/appmember/member/account/queryMemberAccountLog.json");
        // Only page 1 is requested, with at most 150 rows.
        requestParams.addBodyParameter("page", "1");
        requestParams.addBodyParameter("pageSize", "150");

        //处理返回的json数据
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    Log.e("jj", "response  " + result);
                    JSONObject response = new JSONObject(result);
                    JSONObject jsonObject = null;
                    // A reply without status matches no case and is ignored without a message.
                    switch (response.optString("status")) {
                        case "1":
                            jsonObject = response.optJSONObject("result");
                            // rows is converted into a new list, which is assigned to logList and
                            // then handed to the adapter.
                            logList = FormatUtil.jsonArrayToArrayListJSONObject(jsonObject.optJSONArray("rows"));
                            payAdapter.refresh(logList);
                            break;
                        case "0":
                            // Error code 50001 suppresses the toast; any other code in a status
                            // "0" reply shows msg.
                            if (!response.optString("errorcode").equals("50001")) {
                                String msg = response.optString("msg");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the list keeps its previous rows.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 功能：获得交易类型
     */
    private void getAccountLogTypes() {
        RequestParams requestParams = new RequestParams("https://app.service.example/android/appmember/open/getMemberAccountLogTypes.json");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    switch (jsonObject.optString("status")) {
                        case "1":
                            // The records request is made only from this success branch, so if the
                            // types request returns status "0", cannot be parsed, or is skipped
                            // for lack of network, no records are loaded.
                            logTypes = jsonObject.optJSONObject("result").optJSONObject("memberAccountLogTypes");
                            //获取日志类型之后，交给适配器
                            payAdapter.setAccountLogTypes(logTypes);
                            //得到交易类型后在显示
                            getPayAccountOrder();
                            break;
                        case "0":
                            // Same toast rule as in the records reply.
                            if (!jsonObject.optString("errorcode").equals("50001")) {
                                String msg = jsonObject.optString("msg");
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
