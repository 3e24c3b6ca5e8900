/*
 * Customizes the IM SDK's chat page so contacts without an avatar show R.mipmap.ic_user_img as
 * their default head image.
 */
package com.alrenia.customer.openim;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alrenia.customer.R;

public class ChattingUICustom extends IMChattingPageUI{

	public ChattingUICustom(Pointcut pointcut) {
		super(pointcut);
	}
	
    @Override    
    public int getDefaultHeadImageResId() {    
    	return R.mipmap.ic_user_img;  //设置默认头像
    }
}
