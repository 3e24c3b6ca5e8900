/*
 * Floating contact widget: tapping the main icon toggles between an open state, where the service
 * icon rises and its label slides left while fading in, and a closed state that plays the reverse.
 * isOpen records which state was last requested and decides the next direction. A shared
 * one-second throttle drops taps that come too close together and leaves isOpen untouched. Outside
 * code sets the label text, its click listener and clickability, and can store a phone string or
 * close the widget directly.
 */
package com.alrenia.customer.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;

import org.xutils.common.util.DensityUtil;

public class CustomView extends FrameLayout {
    protected ImageView ivCustomer;
    protected ImageView ivPhoneService;
    protected ImageView ivQQService;
    protected TextView phoneService;
    protected TextView qqService;

    /**
     * Set at the end of each accepted open or close call, right after the animation starts, not
     * when it finishes.
     */
    public boolean isOpen = false;             //判断动画是否打开
    String newPhone = "";                      //保存最新电话
    /**
     * Static, so the one-second throttle is shared by every CustomView instance and by any other
     * caller of isFastDoubleClick.
     */
    private static long lastClickTime;         //用于防止双击

    public CustomView(Context context) {
        super(context);
        initView(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        // Passing this as the root attaches the inflated views to this FrameLayout, so the lookups
        // below search this widget's own children.
        View custom_view = View.inflate(context, R.layout.custom_view, this);

        ivCustomer = custom_view.findViewById(R.id.iv_customer);
        ivQQService = custom_view.findViewById(R.id.iv_qq_service);
        qqService = custom_view.findViewById(R.id.tv_qqservice);
        //设置总隐藏图标的点击事件
        ivCustomer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    setIconClose();
                } else {
                    setIconOpen();
                }
            }
        });
    }

    /**
     * 防止双击函数
     *
     * @return 距上次点击不足1秒时返回true
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: an accepted tap at 10000 ms stores 10000; a tap at 10500 gives 500 and is
        // rejected without updating the stored time; a tap at 11000 gives 1000, which is not below
        // 1000, so it is accepted. A zero gap also counts as accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    private void setIconOpen() {
        //防止双击
        if (isFastDoubleClick()) {
            return;
        }

        DensityUtil.dip2px(65);
        DensityUtil.dip2px(175);
        DensityUtil.dip2px(133);
        //距离电话服务的X轴
        float phoneServiceX = DensityUtil.dip2px(60);
        //距离QQ服务的X轴
        float qqServiceX = DensityUtil.dip2px(145);
        //距离微信服务的X轴
        float wxServiceX = DensityUtil.dip2px(137);
        //距离电话服务的y轴
        float phoneServiceY = DensityUtil.dip2px(35);
        //距离QQ服务的y轴
        float qqServiceY = DensityUtil.dip2px(100);
        //距离微信服务的y轴
        float wxServiceY = DensityUtil.dip2px(73);

        //先移动ivQQService，再移动并显示qqService
        ObjectAnimator iconRise = ObjectAnimator.ofFloat(ivQQService, "translationY", 0, -phoneServiceY, -qqServiceY, -wxServiceY)
                .setDuration(400);

        //QQ服务的X轴移动动画，设置时间
        ObjectAnimator textSlideOut = ObjectAnimator.ofFloat(qqService, "translationX", 0, -phoneServiceX, -qqServiceX, -wxServiceX)
                .setDuration(400);
        // Alpha starts at 0.1 rather than 0, so the label is faintly visible on the first frame;
        // it shares the 400 ms duration of the slide.
        ObjectAnimator textFadeIn = ObjectAnimator.ofFloat(qqService, "alpha", 0.1f, 0.6f, 1f)
                .setDuration(400);
        AnimatorSet textShow = new AnimatorSet();
        textShow.playTogether(textSlideOut, textFadeIn);


        //播放动画
        AnimatorSet openAnimation = new AnimatorSet();
        // The whole opening takes about 800 ms: 400 ms for the icon, then 400 ms for the label.
        openAnimation.playSequentially(iconRise, textShow);     //按顺序播放：先播放iconRise，再同时播放textSlideOut和textFadeIn
        openAnimation.start();

        // isOpen flips as soon as the animation starts, so a tap during the animation is held back
        // only by the throttle, not by the animation itself.
        isOpen = true;
    }

    /**
     * Public so outside code can collapse the widget; it goes through the same throttle as a tap,
     * so a call less than a second after an accepted tap is ignored.
     */
    public void setIconClose() {
        //防止双击
        if (isFastDoubleClick())
            return;
        //距离电话服务的X轴
        float phoneServiceX = DensityUtil.dip2px(60);
        //距离QQ服务的X轴
        float qqServiceX = DensityUtil.dip2px(145);
        //距离微信服务的X轴
        float wxServiceX = DensityUtil.dip2px(137);
        //距离电话服务的y轴
        float phoneServiceY = DensityUtil.dip2px(35);
        //距离QQ服务的y轴
        float qqServiceY = DensityUtil.dip2px(100);
        //距离微信服务的y轴
        float wxServiceY = DensityUtil.dip2px(73);


        // Closing runs in the reverse order: the label slides back to 0 and fades to 0.1 together,
        // then the icon drops back to 0, again about 800 ms in total.
        ObjectAnimator textSlideBack = ObjectAnimator.ofFloat(qqService, "translationX", -wxServiceX, -phoneServiceX, 0).setDuration(400);
        ObjectAnimator textFadeOut = ObjectAnimator.ofFloat(qqService, "alpha", 1f, 0.6f, 0.1f).setDuration(400);
        AnimatorSet textHide = new AnimatorSet();
        textHide.playTogether(textSlideBack, textFadeOut);


        ObjectAnimator iconDrop = ObjectAnimator.ofFloat(ivQQService, "translationY", -wxServiceY, -phoneServiceY, 0).setDuration(400);
        AnimatorSet closeAnimation = new AnimatorSet();
        closeAnimation.playSequentially(textHide, iconDrop);
        closeAnimation.start();

        isOpen = false;
    }

    //设置微信显示文字
    public void setImService(String im) {
        // Concatenating with an empty string turns a null argument into the text "null" instead of
        // passing null to setText.
        qqService.setText("" + im);
    }

    //设置在线客服电话
    public void setPhoneService(String newPhone) {
        this.newPhone = newPhone;
    }

    //供外界设置微信服务点击事件
    public void setImOnClickListener(OnClickListener l) {
        qqService.setOnClickListener(l);
    }

    //设置微信是否可点击
    public void setImClickAble(boolean able) {
        qqService.setClickable(able);
    }

    //供外界获取微信
    public String getIm() {
        // Returns the label's current text, which is whatever setImService last set, if it has
        // been called.
        return qqService.getText().toString();
    }
}
