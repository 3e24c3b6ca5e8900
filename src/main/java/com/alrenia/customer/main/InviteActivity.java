/*
 * Builds the invite-friends screen: a toolbar titled 邀请好友, an invite count view, and two share
 * rows for WeChat friends and Moments. The activity is its own click listener, and onClick tells
 * the two rows apart by view id.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrenia.customer.R;

public class InviteActivity extends BaseActivity implements View.OnClickListener {


    protected TextView tvInviteNum;
    protected LinearLayout llWx;
    protected LinearLayout llMoments;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // this layout.
        super.setContentView(R.layout.activity_invite);
        initView();
    }

    private void initView() {
        initToolbar(true,"","邀请好友");
        // The inherited toolbar field is set to this layout's toolbar view after initToolbar has
        // run.
        toolbar = this.findViewById(R.id.toolbar);
        tvInviteNum = this.findViewById(R.id.tv_inviteNum);
        llWx = this.findViewById(R.id.ll_wx);
        llWx.setOnClickListener(this);
        llMoments = this.findViewById(R.id.ll_moments);
        llMoments.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ll_wx){
            //微信好友
        }else if(view.getId() == R.id.ll_moments){
            //微信朋友圈
        }

    }
}
