/*
 * Lets the user choose a riding-card package and pay for it from the account balance. On creation
 * it starts a background download of a card image keyed by the customer id, shows a progress
 * dialog, and sends two requests at once: one for the member's balance, which sets moneyTotal, and
 * one for the package rules, which fills the list and preselects the first rule's price and day.
 * Tapping a row replaces price and buyDay. The buy button compares moneyTotal with price and
 * either offers a recharge or opens a confirmation dialog whose buy action posts buyDay and, on
 * success, opens the success screen with the price. When the server answers with error code 50001,
 * each request tries a quick login and sends itself again if that succeeds.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.CardAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class BuyCardActivity extends BaseActivity {

    /**
     * 月卡价格
     */
    private double price = 0.00;
    /**
     * 总金额
     */
    private double moneyTotal;

    private ListView card_list;
    private CardAdapter adapter;
    private Button card_buy;
    /**
     * The "day" value of the selected rule, and the only parameter sent with the purchase request.
     */
    private String buyDay;
    private TextView show_card_time;

    private String freetime;
    ImageView card_img;
    /**
     * Downloaded card image; null when the download or decode fails, in which case card_img keeps
     * its layout background.
     */
    Bitmap ggBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_buy_card);
        initView();
        initData();
    }

    private void initView() {
        initToolbar(true, "", "购买骑行卡");
        show_card_time = findViewById(R.id.show_card_time);
        card_img = findViewById(R.id.card_img);
        // The download blocks, so it runs on a worker thread, and the view is only touched inside
        // runOnUiThread because Android views must be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getPhoto("https://www.bikecard.example/static/images/adver/card/"+MainActivity.custid+".png");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ggBitmap = bitmap;
                        if (ggBitmap!=null){
                            BitmapDrawable bigDrawable = new BitmapDrawable(ggBitmap);
                            card_img.setBackground(bigDrawable);
                        }
                    }
                });
            }
        }).start();
        card_buy = findViewById(R.id.card_buy);
        card_list = findViewById(R.id.card_list);
        card_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With balance 15.5 and price 20 the recharge notice is shown, and confirming it
                // opens RechargeActivity and finishes this screen. With balance 30 the
                // confirmation dialog opens instead.
                if (moneyTotal < price) {
                    DialogUtil.showNoticeDialog("您的余额不足,请先充值！", BuyCardActivity.this, new DialogUtil.NoticeCallBack() {
                        @Override
                        public void confirm() {
                            Intent intent = new Intent(BuyCardActivity.this, RechargeActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    showBuyPopupwindow();
                }
            }
        });
        card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows map by position to the adapter's list, so the tapped rule's price and day
                // replace the ones preselected from the first rule.
                JSONObject card = adapter.getData().get(position);
                price = card.optDouble("price");
                buyDay = card.optString("day");
                adapter.setSelectItem(position);
                // Makes the list rebuild its rows so the adapter can draw the newly selected
                // position.
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initData() {
        // Only the package-rule reply dismisses this dialog. The two requests run in parallel, and
        // their replies may arrive in either order.
        DialogUtil.showProgressDialog(this, "正在查询信息");
        getMemberInfo();
        getMonthCardRule();
    }

    /**
     * 购买卡的提示
     */
    private void showBuyPopupwindow() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.content_buycard_pop, null);
        RelativeLayout iv_close = view.findViewById(R.id.iv_close);
        TextView pop_card_money = view.findViewById(R.id.pop_card_money);
        TextView pop_money = view.findViewById(R.id.pop_money);
        ImageView button_buy = view.findViewById(R.id.button_buy);
        pop_card_money.setText("¥ " + decimalShow.format(price));
        pop_money.setText("账户余额 (¥ " + decimalShow.format(moneyTotal) + ")");

        // Content is replaced after show(), once the dialog has built its own layout, so the
        // inflated view takes its place full-screen.
        Dialog dia = dialog.create();
        dia.show();
        dia.getWindow().setContentView(view);
        // Touches outside are ignored, so only iv_close or the buy button close the dialog.
        dia.setCanceledOnTouchOutside(false);
        dia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dia.getWindow().setGravity(Gravity.CENTER);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dia.dismiss();
            }
        });
        //提交

        button_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes at once, and the purchase result is handled later in
                // buyMonthCard's callback.
                buyMonthCard();
                dia.dismiss();

            }
        });
    }


    /**
     * 获取月卡套餐
     */
    private void getMonthCardRule() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.bikecard.example/android/appmember/member/account/getMonthCardRules.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                // Dismissed before parsing, so the spinner goes away on any reply that reaches
                // this callback, including error replies.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    // Status "0" means an error and "1" success; any other status falls through
                    // and nothing happens. Error code 50001 starts a quick login: on success this
                    // request is sent again, and on failure the login notice is shown.
                    switch (status) {
                        case "0":
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getMonthCardRule();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });


                            } else {
                                String msg = json.optString("msg");
                                Toast.makeText(BuyCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            JSONObject resultTmp = json.optJSONObject("result");
                            JSONArray ruleArray = resultTmp.optJSONArray("rule");
                            ArrayList<JSONObject> list = FormatUtil.jsonArrayToArrayListJSONObject(ruleArray);
                            // An empty rule array means there are no packages for this area;
                            // confirming the message closes the screen.
                            if (list.size() == 0) {
                                DialogUtil.showMessageDialog("该区域暂未开通骑行卡套餐", BuyCardActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            } else {
                                adapter = new CardAdapter(BuyCardActivity.this, list);
                                card_list.setAdapter(adapter);
                                // The first rule is preselected so that price and buyDay are set
                                // even if the user never taps a row.
                                price = list.get(0).optDouble("price");
                                buyDay = list.get(0).optString("day");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 购买套餐
     */
    private void buyMonthCard() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

        RequestParams params = new RequestParams("https://app.bikecard.example/android/appmember/member/account/buyMonthCard.json");
        // Price is not part of the request; it is used here only to pass to the success screen.
        params.addBodyParameter("day", buyDay);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    switch (status) {
                        case "0":
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            buyMonthCard();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Other errors show the server's message, and confirming it closes
                                // this screen.
                                DialogUtil.showMessageDialog(json.optString("msg"), BuyCardActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }

                            break;
                        case "1":
                            Intent intent = new Intent(BuyCardActivity.this, BuyCardSuccessActivity.class);
                            // Read back by BuyCardSuccessActivity through getDoubleExtra("price").
                            intent.putExtra("price", price);
                            startActivity(intent);
                            finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询用户信息
     */
    private void getMemberInfo() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.bikecard.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    switch (status) {
                        case "0":
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getMemberInfo();
                                        } else {
                                            // Unlike the other two requests, a failed quick login
                                            // here only clears the inherited isLoad flag and shows
                                            // no login notice.
                                            isLoad = false;
                                        }
                                    }
                                });

                            } else {
                                isLoad = false;
                                String msg = json.optString("msg");
                                Toast.makeText(BuyCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            JSONObject resultTmp = json.optJSONObject("result");
                            JSONObject accountTmp = resultTmp.optJSONObject("account");
                            double cashbalance = accountTmp.optDouble("cashbalance");
                            double voucher = accountTmp.optDouble("voucher");
                            // Vouchers count toward the total: cashbalance 12.5 and voucher 3 give
                            // 15.5, which the buy button compares with price.
                            moneyTotal = cashbalance + voucher;
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Downloads and decodes an image on the calling thread, so it must not run on the main thread.
     * It returns null when any exception is thrown or the stream does not decode.
     */
    public Bitmap getPhoto(String url) {
        Bitmap bitmap = null;
        try {
            URL url_ = new URL(url);
            URLConnection conn = url_.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // Read before connect(), and then used as the size of the read buffer.
            int length = httpConn.getContentLength();

            conn.connect();
            InputStream is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is, length);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
