/*
 * Shows the voucher screen by inflating its layout and then calling initToolbar with the title
 * 我的优惠.
 */
package com.alrenia.customer.main;

import android.os.Bundle;

import com.alrenia.customer.R;

public class VoucherActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_voucher);
        initView();
    }

    private void initView() {
        initToolbar(true,"","我的优惠");
    }
}
