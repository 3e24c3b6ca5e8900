/*
 * Screen shown when a recharge fails. The img_gg image opens RechargeSuActivity when tapped, and
 * the flContainer frame starts hidden.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrenia.customer.R;

public class RechargeFailActivity extends BaseActivity {

    private FrameLayout flContainer;
    private ImageView img_gg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rech_fail);
        initToolbar(true,"","充值失败");
        flContainer=findViewById(R.id.flContainer);
        img_gg=findViewById(R.id.img_gg);
        img_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RechargeFailActivity.this,RechargeSuActivity.class);
                startActivity(intent);
            }
        });
        // INVISIBLE hides the frame but keeps its space in the layout, unlike GONE.
        flContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
