/*
 * Static status screen for a withdrawal request under a "提现" toolbar. Its only action is the
 * btn_sure button, which closes the screen; the activity is its own click listener and dispatches
 * on the view id.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alrenia.customer.R;

/**
 * 提现审核
 */
public class RefDepositStatusActivity extends BaseActivity implements View.OnClickListener {

    protected Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_ref_deposit_status);
        initView();
    }

    @Override
    public void onClick(View v) {

        // Only btn_sure registers this listener, so that is the only id that arrives here.
        switch (v.getId())
        {
            case R.id.btn_sure:
                finish();
                break;
        }
    }

    private void initView() {
        initToolbar(true,"","提现");
        btnSure=findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
    }
}
