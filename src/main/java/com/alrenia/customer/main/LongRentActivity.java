/*
 * Shows long-term rental plans fetched from the server, lets the user pick one of up to three and
 * books the chosen one. onCreate binds the views and starts the rule request; its callback fills
 * the shared fields (rules, store address, service phones, coordinates, bike counts) and posts a
 * message whose handler runs initData to render them. Clicks on the three plan rows change
 * applyDay and the highlighted icon, and the confirm button compares the bike counts before
 * applyLongrent posts applyDay. An errorcode of "50001" in either request triggers quickLogin and,
 * if that succeeds, a rerun of the same request. The phone row splits the comma-separated service
 * numbers into a dialog list whose rows open the dialer.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.ServerPhoneAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class LongRentActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_rent_help;
    private RelativeLayout lr_money1, lr_money2, lr_money3, rel_address;
    private ImageView mg1, mg2, mg3;
    private Button book_confirm;

    private ArrayList<TextView> gift;
    private ArrayList<TextView> rbs;
    private TextView showMoney1, showMoney2, showMoney3, lr_showtel, lr_showaddress, lr_showname;
    private double storelat, storelng;
    /**
     * servicetel may hold several numbers joined by commas; getPhoneList splits it for the phone
     * dialog.
     */
    private String username = "", truename = "", servicetel = "", newservicetel = "", storeaddress = "", custname = "";
    /**
     * Index 0 to 2 of the selected plan row, passed to showWhichMoney to pick the highlighted
     * icon.
     */
    private int whichRelMoney = 0;
    /**
     * Stays null until the rule request succeeds, which is why the plan click handlers test for
     * null before indexing.
     */
    private ArrayList<JSONObject> rules;
    private TextView showDay1, showDay2, showDay3;
    /**
     * Day count of the selected plan, sent as the "day" body parameter by applyLongrent; it stays
     * empty until initData or a plan click sets it.
     */
    private String applyDay = "";
    private double applyMoney = 0.0;
    /**
     * Both start at 0, so before the rules arrive the confirm check 0 >= 0 blocks booking; with 5
     * long-rent bikes and 3 rented, 3 >= 5 is false and the booking request goes out.
     */
    private int longrentBikes = 0, rentedBikes = 0;
    private ServerPhoneAdapter serverPhoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_longrent);
        // Views must be bound before the request starts, because the handler's initData writes
        // into them once the response arrives.
        initView();
        getLongrentRule();

    }

    private void initView() {
        // 初始化组件
        initToolbar(true, "", "我的长租");
        tv_rent_help = findViewById(R.id.tv_rent_help);
        showDay1 = findViewById(R.id.showDay1);
        showDay2 = findViewById(R.id.showDay2);
        showDay3 = findViewById(R.id.showDay3);
        showMoney1 = findViewById(R.id.showMoney1);
        showMoney2 = findViewById(R.id.showMoney2);
        showMoney3 = findViewById(R.id.showMoney3);
        lr_showaddress = findViewById(R.id.lr_showaddress);
        lr_showtel = findViewById(R.id.lr_showtel);
        lr_showname = findViewById(R.id.lr_showname);

        rel_address = findViewById(R.id.rel_address);
        book_confirm = findViewById(R.id.book_confirm);
        lr_money1 = findViewById(R.id.lr_money1);
        lr_money2 = findViewById(R.id.lr_money2);
        lr_money3 = findViewById(R.id.lr_money3);

        mg1 = findViewById(R.id.mg1);
        mg2 = findViewById(R.id.mg2);
        mg3 = findViewById(R.id.mg3);

        // Every clickable view shares this activity as listener, and onClick dispatches on the
        // view id.
        lr_showtel.setOnClickListener(this);
        lr_money1.setOnClickListener(this);
        lr_money2.setOnClickListener(this);
        lr_money3.setOnClickListener(this);
        rel_address.setOnClickListener(this);
        book_confirm.setOnClickListener(this);
        tv_rent_help.setOnClickListener(this);

    }

    /**
     * Message code the rule response sends so that the views are filled through the handler.
     */
    private final int SET_LONGRENT_RULES = 1;

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread's looper, where initData may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SET_LONGRENT_RULES:
                    initData();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Fills at most three plan slots from the first three rules and ignores any further rules;
     * slots past rules.size() keep their layout text. With two rules such as day 30 and day 90,
     * slots 1 and 2 read "畅骑 30 天" and "畅骑 90 天" and slot 3 is untouched. With an empty list no
     * branch runs and applyDay stays as it was.
     */
    private void initData() {
        lr_showaddress.setText(storeaddress);
        lr_showname.setText(custname);
        if (rules.size() == 1) {
            // Each branch makes the first rule the default choice, so confirming without tapping a
            // row books rule 0.
            applyDay = rules.get(0).optString("day");
            applyMoney = rules.get(0).optDouble("price");
            showDay1.setText("畅骑 " + rules.get(0).optString("day") + " 天");
            showMoney1.setText("¥ " + decimalShow.format(rules.get(0).optDouble("price")));
        } else if (rules.size() == 2) {
            applyDay = rules.get(0).optString("day");
            applyMoney = rules.get(0).optDouble("price");
            showDay1.setText("畅骑 " + rules.get(0).optString("day") + " 天");
            showMoney1.setText("¥ " + decimalShow.format(rules.get(0).optDouble("price")));

            showDay2.setText("畅骑 " + rules.get(1).optString("day") + " 天");
            showMoney2.setText("¥ " + decimalShow.format(rules.get(1).optDouble("price")));

        } else if (rules.size() >= 3) {
            applyDay = rules.get(0).optString("day");
            applyMoney = rules.get(0).optDouble("price");
            showDay1.setText("畅骑 " + rules.get(0).optString("day") + " 天");
            showMoney1.setText("¥ " + decimalShow.format(rules.get(0).optDouble("price")));

            showDay2.setText("畅骑 " + rules.get(1).optString("day") + " 天");
            showMoney2.setText("¥ " + decimalShow.format(rules.get(1).optDouble("price")));

            showDay3.setText("畅骑 " + rules.get(2).optString("day") + " 天");
            showMoney3.setText("¥ " + decimalShow.format(rules.get(2).optDouble("price")));

        }
    }

    /**
     * Loads the plans and store details with no body parameters; it is also rerun after a
     * successful quick login.
     */
    private void getLongrentRule() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.bikerent.example/android/appmember/rent/getLongrentRule.json");

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("充值规则", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    switch (jsonObject.optString("status")) {
                        case "1":
                            // 返回结果没有异常
                            JSONObject resultChild = jsonObject.optJSONObject("result");
                            // Converts the "rules" JSON array into a list of JSONObject, each read
                            // later through its "day" and "price" keys.
                            rules = FormatUtil.jsonArrayToArrayListJSONObject(resultChild.optJSONArray("rules"));

                            storeaddress = resultChild.optString("storeaddress");
                            servicetel = resultChild.optString("servicetel");
                            storelat = resultChild.optDouble("storelat");
                            storelng = resultChild.optDouble("storelng");
                            custname = resultChild.optString("custname");
                            // Total and already rented long-rent bikes, compared in the confirm
                            // callback to decide whether booking is allowed.
                            longrentBikes = resultChild.optInt("longrentbikes");
                            rentedBikes = resultChild.optInt("longrentedbikes");
                            // Rendering goes through the handler instead of touching views here.
                            handler.sendEmptyMessage(SET_LONGRENT_RULES);
                            break;
                        case "0":
                            // 返回结果异常
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getLongrentRule();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(LongRentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only printed, so the screen keeps its
                    // layout text and rules stay null.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Books the plan in applyDay; a non-cancelable progress dialog is shown until the first line
     * of the response callback dismisses it, whatever the status.
     */
    private void applyLongrent() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.bikerent.example/android/appmember/rent/applyLongrent.json");
        params.addBodyParameter("day", applyDay);
        DialogUtil.showProgressDialog(this, "正在预约中", false);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("申请长租", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    switch (jsonObject.optString("status")) {
                        case "1":
                            // 返回结果没有异常
                            Toast.makeText(LongRentActivity.this, "预约成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LongRentActivity.this, ShowRentActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack once
                            // ShowRentActivity is opened after a successful booking.
                            LongRentActivity.this.finish();

                            break;
                        case "0":
                            // 返回结果异常
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            applyLongrent();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(LongRentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_rent_help) {
            showRentAgreement();

        } else if (v.getId() == R.id.rel_address) {
            // Passes the store fields as loaded; before the rule response they are empty strings
            // and 0.0 coordinates.
            Intent intent = new Intent(LongRentActivity.this, LocationShopActivity.class);
            intent.putExtra("storeaddress", storeaddress);
            intent.putExtra("servicetel", servicetel);
            intent.putExtra("storelat", storelat);
            intent.putExtra("storelng", storelng);
            startActivity(intent);

        } else if (v.getId() == R.id.book_confirm) {
            // The bike-count check and the request run only if the user confirms; cancel does
            // nothing.
            DialogUtil.showNoticeDialog("确认预约该套餐?", LongRentActivity.this, new DialogUtil.NoticeCallBack() {
                @Override
                public void confirm() {
                    // Booking is refused when rented bikes have reached or passed the long-rent
                    // total.
                    if (rentedBikes >= longrentBikes) {
                        Toast.makeText(LongRentActivity.this, "暂时没有可租车辆,请联系商家咨询!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        applyLongrent();
                    }

                }

                @Override
                public void cancel() {

                }
            });

        } else if (v.getId() == R.id.lr_money1) {
            // Row n needs at least n rules; a tap on a row with no matching rule changes neither
            // the selection nor applyDay.
            if (rules != null && rules.size() >= 1) {
                whichRelMoney = 0;
                applyDay = rules.get(0).optString("day");
                applyMoney = rules.get(0).optDouble("price");
                showWhichMoney(whichRelMoney);
            }

        } else if (v.getId() == R.id.lr_money2) {
            if (rules != null && rules.size() >= 2) {
                whichRelMoney = 1;
                applyDay = rules.get(1).optString("day");
                applyMoney = rules.get(1).optDouble("price");
                showWhichMoney(whichRelMoney);
            } else {
                return;
            }

        } else if (v.getId() == R.id.lr_money3) {
            if (rules != null && rules.size() >= 3) {
                whichRelMoney = 2;
                applyDay = rules.get(2).optString("day");
                applyMoney = rules.get(2).optDouble("price");
                showWhichMoney(whichRelMoney);
            } else {
                return;
            }

        } else if (v.getId() == R.id.lr_showtel) {
            showServerPhoneDialog();
        }
    }


    /**
     * Shows one of the three icons as pressed and the others as normal; any index outside 0 to 2
     * leaves all icons unchanged.
     */
    public void showWhichMoney(int whichRelMoney) {
        switch (whichRelMoney) {
            case 0:
                mg1.setBackgroundResource(R.mipmap.lr_money_press);
                mg2.setBackgroundResource(R.mipmap.lr_money);
                mg3.setBackgroundResource(R.mipmap.lr_money);
                break;
            case 1:
                mg1.setBackgroundResource(R.mipmap.lr_money);
                mg2.setBackgroundResource(R.mipmap.lr_money_press);
                mg3.setBackgroundResource(R.mipmap.lr_money);
                break;
            case 2:
                mg1.setBackgroundResource(R.mipmap.lr_money);
                mg2.setBackgroundResource(R.mipmap.lr_money);
                mg3.setBackgroundResource(R.mipmap.lr_money_press);
                break;

            default:
                break;

        }
    }


    public void showRentAgreement() {
        Intent intent = new Intent(LongRentActivity.this, ShowXieYiActivity.class);
        startActivity(intent);

    }

    /**
     * Builds a fresh dialog and adapter on each call, so the list reflects the current servicetel.
     */
    public void showServerPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LongRentActivity.this, R.style.CustomDialog);
        View view = LayoutInflater.from(LongRentActivity.this).inflate(R.layout.server_phone_layout, null);
        final Button btn_sure = view.findViewById(R.id.btn_sure);
        ListView phone_list = view.findViewById(R.id.phone_list);

        serverPhoneAdapter = new ServerPhoneAdapter(LongRentActivity.this, getPhoneList());
        phone_list.setAdapter(serverPhoneAdapter);
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is set on the window after show(), replacing the content the
        // AlertDialog installs when shown.
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list is rebuilt from servicetel here and indexed by the tapped position,
                // matching the order the adapter received.
                Log.e("jj", "serverPhoneAdapter  " + getPhoneList().get(position).get("phone").toString());
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneList().get(position).get("phone").toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

    }

    /**
     * Overwritten by every getPhoneList call, so it always holds the last split of servicetel.
     */
    String[] phones;

    /**
     * Splits servicetel on commas into one map per number under the key "phone"; for example "a,b"
     * yields two maps in that order.
     */
    private ArrayList<HashMap<String, Object>> getPhoneList() {


        phones = servicetel.split(",");

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < phones.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("phone", phones[i]);
            list.add(item);
        }
        return list;
    }


}
