/*
 * Shows the summary after a ride ends: the charge after discount, the order number, the discount
 * and the card free time, all read from the launching intent. It also asks the server for the
 * order; an empty order result shows a notice whose confirm closes the screen. Rows open the
 * appeal, wallet, ride history and lottery screens. When enableAdver is set, a banner ad is loaded
 * once the container has a width, and it is released in onDestroy.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beizi.fusion.BannerAd;
import com.beizi.fusion.BannerAdListener;
import com.alrenia.customer.R;
import com.alrenia.customer.util.DateUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class NewRecordFinishActivity extends BaseActivity {
    private TextView tv_appeal;
    protected TextView rf_money;
    protected TextView rf_car_no;
    private TextView show_card_money;
    private TextView show_discount;
    private double balance = 0.0;
    private double totalamount = 0.0;
    private String discount;
    /**
     * The amount subtracted from totalamount; it is zero when the discount extra is "" or "0".
     */
    double discountAmount ;
    private String orderno;
    private String orderid;
    RelativeLayout nr_money;
    RelativeLayout nr_xingcheng;
    RelativeLayout nr_help;
    private BannerAd adView;
    private FrameLayout adViewContainer;
    ImageView img_gg;
    /**
     * Free time passed in by the launcher; 0 means none and shows "0分钟".
     */
    private int freetime = 0;
    String freeTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_new_record_finish);
        initView();
        initData();
    }

    private void initView(){
        initToolbar(true,"","骑行结束");
        // Clears the inherited isRent flag as soon as this screen opens.
        isRent = false;
        tv_appeal = findViewById(R.id.tv_appeal);
        rf_money = findViewById(R.id.rf_money);
        show_discount = findViewById(R.id.show_discount);
        rf_car_no = findViewById(R.id.rf_car_no);
        nr_money = findViewById(R.id.nr_money);
        nr_xingcheng = findViewById(R.id.nr_xingcheng);
        show_card_money = findViewById(R.id.show_card_money);
        adViewContainer = findViewById(R.id.adView);
        img_gg = findViewById(R.id.img_ggao);
        tv_appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewRecordFinishActivity.this,DoAppealActivity.class);
                // The appeal screen receives both the order number and the id taken from the
                // intent.
                intent.putExtra("orderno",orderno);
                intent.putExtra("orderid",orderid);
                startActivity(intent);
            }
        });
        nr_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewRecordFinishActivity.this,MyWalletActivity.class);
                startActivity(intent);
            }
        });
        nr_xingcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewRecordFinishActivity.this, RentRecordActivity.class);
                startActivity(intent);
            }
        });
        img_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewRecordFinishActivity.this,ChouJiangActivity.class);
                startActivity(intent);
            }
        });
        // With enableAdver off, the container is made INVISIBLE, which hides it but keeps its
        // space in the layout.
        if (enableAdver) {
            adView = new BannerAd(this, "YOUR_BANNER_AD_ID", new BannerAdListener() {
                @Override
                public void onAdFailed(int i) {
                    Log.i("AdHubsDemo", " Banner ad onAdFailed "+i);
                }

                @Override
                public void onAdLoaded() {
                    Log.i("AdHubsDemo", " Banner ad onAdLoaded");
                }

                @Override
                public void onAdShown() {
                    Log.i("AdHubsDemo", " Banner ad onAdShown");
                }


                @Override
                public void onAdClosed() {
                    Log.i("AdHubsDemo", " Banner ad onAdClosed");
                }


                @Override
                public void onAdClick() {
                    Log.i("AdHubsDemo", " Banner ad onAdClick");
                }


            }, 5000);
            //容器布局后才有宽度
            adViewContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The height keeps a 6.4:1 ratio to the measured width, so a 1080-pixel
                    // container asks for a 169-pixel banner (1080 / 6.4 = 168.75, rounded).
                    float width = adViewContainer.getWidth();
                    adView.loadAd(width, Math.round(width / 6.4F), adViewContainer);
                }
            });
            adViewContainer.setVisibility(View.VISIBLE);
        }else {
            adViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void initData(){
        // Records that a first ride has happened, so isFirstRent is false from now on.
        editor.putBoolean("isFirstRent",false);
        editor.apply();
        balance = getIntent().getDoubleExtra("balance",0);
        totalamount = getIntent().getDoubleExtra("totalamount",0);
        orderno = getIntent().getStringExtra("orderno");
        orderid = getIntent().getStringExtra("orderid");
        discount = getIntent().getStringExtra("discount");
        freetime = getIntent().getIntExtra("freetime",0);
        // The order check runs asynchronously; the amounts below are filled from the intent
        // without waiting for it.
        getOrderInfo(orderid);
        // A discount of "" or "0" counts as none, and anything else is parsed as a number. For
        // example, totalamount 5.0 with discount "1.5" shows "¥ 3.5" and "¥ 1.5".
        if (discount.equals("")) {
            discountAmount = 0;
        } else if (discount.equals("0")) {
            discountAmount = 0;
        }  else {
            discountAmount = Double.parseDouble(discount);
        }
        rf_money.setText("¥ " + (totalamount - discountAmount));
        rf_car_no.setText("" + orderno);
        show_discount.setText("¥ " + discountAmount);
        if (freetime !=0) {
            // The text uses index 1 as hours and index 2 as minutes. When index 3 is positive the
            // minutes go up by one, so parts 1, 29, 10 read "1小时30分".
            long[] freeTimeParts = DateUtil.getCardUseTime(freetime);
            if (freeTimeParts[3] > 0) {
                freeTimeText = freeTimeParts[1] + "小时" + (freeTimeParts[2] + 1) + "分";
            } else {
                freeTimeText = freeTimeParts[1] + "小时" + freeTimeParts[2] + "分";
            }
            show_card_money.setText("" + freeTimeText);
        }else {
            show_card_money.setText("0分钟");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; initData does not run again, so the displayed
        // amounts stay as first set.
        setIntent(intent);
    }

    /**
     * 还车的时候查询信息，如果为空说明还车失败，提示用户
     * 参数 @param orderid
     */
    private void getOrderInfo(String orderid) {
        RequestParams params = new RequestParams("https://app.bikeshare.example/android/appmember/rent/getOrderInfo.json");
        params.addBodyParameter("orderid", orderid);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("订单详情", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject resultObject = jsonObject.optJSONObject("result");
                            // A missing or empty result under status "1" means the return failed.
                            // The dialog's confirm closes this screen, and cancel leaves it open.
                            if (resultObject == null || resultObject.length() == 0) {
                                DialogUtil.showNoticeDialog("还车失败!请注意租车状态！", NewRecordFinishActivity.this, new DialogUtil.NoticeCallBack() {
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
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            // Status "0" only shows the server's message.
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(NewRecordFinishActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The ad exists only when enableAdver was set, hence the null check; it is released before
        // super.onDestroy().
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
