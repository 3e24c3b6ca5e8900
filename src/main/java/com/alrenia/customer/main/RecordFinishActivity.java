/*
 * Shows the bill for a finished ride, built only from intent extras: amount charged, balance,
 * duration, bike code and order number. The charged amount is totalamount minus the parsed
 * discount. When there is a discount, the original total is shown struck through in gray. The help
 * link opens DoAppealActivity with the order number and order id.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrenia.customer.R;

/**
 * 行程订单
 */
public class RecordFinishActivity extends BaseActivity  {


    protected TextView rf_money,rf_car_number,rf_usertime,rf_balance,rf_help;
    private TextView show_discount;
    protected TextView rf_car_no;
    private double balance=0;
    private String userTime="";
    private String bikecode="";
    private double totalamount=0;    //消费总金额
    double  discountAmount;//已优惠的价钱
    private String orderid;
    private String orderno;
    private String discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_record_finish);
        initView();      //控件初始化
        initData();      //加载结算金额，使用时长等信息
    }

    private void initView() {
        initToolbar(true,"","行程订单");
        rf_money= findViewById(R.id.rf_money);
        rf_car_number= findViewById(R.id.rf_car_number); //车号
        rf_usertime= findViewById(R.id.rf_usetime);      //使用时长
        rf_balance= findViewById(R.id.rf_balance);
        rf_help= findViewById(R.id.rf_help);
        show_discount= findViewById(R.id.show_discount);
        rf_car_no= findViewById(R.id.rf_car_no);    //订单号
        rf_help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               Intent intent=new Intent(RecordFinishActivity.this, DoAppealActivity.class);
               intent.putExtra("orderno",orderno);
               intent.putExtra("orderid",orderid);
               startActivity(intent);
            }
        });

    }

    private void initData() {
        // getDoubleExtra falls back to 0 when an extra is absent, while getStringExtra returns
        // null.
        balance=getIntent().getDoubleExtra("balance",0);
        userTime=getIntent().getStringExtra("userTime");
        bikecode=getIntent().getStringExtra("bikecode");
        totalamount=getIntent().getDoubleExtra("totalamount",0);
        orderno=getIntent().getStringExtra("orderno");
        orderid=getIntent().getStringExtra("orderid");
        discount=getIntent().getStringExtra("discount");
        // An empty discount or "0" counts as no discount. Any other value goes through
        // Double.parseDouble, which throws NumberFormatException on non-numeric text.
        if(discount.equals(""))
        {
            discountAmount=0;
        }else
        {
            if(discount.equals("0"))
            {
                discountAmount=0;
            }else
            {
                discountAmount=Double.parseDouble(discount);
            }
        }
        // The result is concatenated as a double. For example, a total of 5.0 and a discount of
        // "1.5" show "¥3.5".
        rf_money.setText("¥"+(totalamount-discountAmount));
        rf_balance.setText("¥ "+balance);
        rf_usertime.setText(userTime);
        rf_car_number.setText("车号: "+bikecode);
        rf_car_no.setText("订单号: "+orderno);
        // With no discount, the label only gets the text_background color and keeps its layout
        // text. Otherwise it shows the full total struck through.
        if(discountAmount==0)
        {
            show_discount.setTextColor(getResources().getColor(R.color.text_background));

        }else
        {
            // setFlags replaces every paint flag with the strike-through flag instead of adding
            // it.
            show_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            show_discount.setText(" ¥"+totalamount);
            show_discount.setTextColor(Color.rgb(99,99,99));
        }



    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls see the new intent, but initData is not rerun, so the displayed
        // values stay those from onCreate.
        setIntent(intent);
    }
}
