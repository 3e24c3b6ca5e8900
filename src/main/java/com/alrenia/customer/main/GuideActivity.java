/*
 * Shows a usage guide screen with two tappable images, one for the app and one for renting a
 * vehicle. Both open ShowIntudenceActivity and pass a "whichIntudence" extra of "1" or "2", so one
 * target screen serves both guides.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alrenia.customer.R;

/**
 * 软件使用和租车使用指南
 */
public class GuideActivity extends BaseActivity {
    private ImageView show_use_app,show_use_car;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inductionce);
        // Must follow setContentView, because findViewById searches the layout set there.
        initView();
    }
    //实例化视图控件
    private void initView() {
        initToolbar(true,"","使用指南");
        show_use_app = findViewById(R.id.show_use_app);
        show_use_car = findViewById(R.id.show_use_car);
        show_use_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideActivity.this,ShowIntudenceActivity.class);
                // The extra is the string "1", not an int, so the receiving screen must read it as
                // a string.
                intent.putExtra("whichIntudence","1");
                startActivity(intent);
            }
        });
        show_use_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideActivity.this,ShowIntudenceActivity.class);
                intent.putExtra("whichIntudence","2");
                startActivity(intent);
            }
        });
    }
}
