/*
 * Supplies the IM SDK's global feature switches through a single lazily created YWSDKGlobalConfig
 * subclass: its overrides turn most optional features on, turn shortcut badges off and set the
 * ready-profile re-update gap.
 */
package com.alrenia.customer.openim;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

public class YWSDKGlobalConfigCustom extends YWSDKGlobalConfig{
	  public static volatile YWSDKGlobalConfigCustom mInstance = null;
	  
	  private YWSDKGlobalConfigCustom(Pointcut pointcut) {
	    super(pointcut);
	  }

	  /**
	   * Double-checked locking: the volatile field makes the instance built inside the
	   * synchronized block visible to threads that skip the lock on the second read; it is built
	   * with a null Pointcut.
	   */
	  public static YWSDKGlobalConfigCustom getInstance() {
	    if(mInstance == null) {
			synchronized(YWSDKGlobalConfigCustom.class){
				if(mInstance == null){
					mInstance = new YWSDKGlobalConfigCustom(null);
				}
			}
	   }
	   return mInstance;
	  }
	  
	  //开启自动登录功能
	  @Override
	  public boolean enableAutoLogin(){
		  return true;
	  }
	  
	  //开启黑名单功能
	  @Override
	  public boolean enableBlackList() {
	    return true;
	  }
	  
	  //开启头像压缩功能
	  @Override
	  public boolean enableCompressContactHead(){
		  return true;
	  }
	  
	  //开启输入状态功能
	  @Override
	  public boolean enableInputStatus(){
		  return true;
	  }
	  
	  //开启消息已读未读功能
	  @Override
	  public boolean enableMsgReadStatus(){
		  return true;
	  }
	  
	  //开启会话草稿功能
	  @Override
	  public boolean enableConversationDraft(){
		  return true;
	  }
	  
	  //开启tribe at回复相关性功能
	  @Override
	  public boolean enableTheTribeAtRelatedCharacteristic(){
	      return true;
    }
	  //定义readyProfile更新的时间间隔
	  @Override
	  public long getReadyProfileReUpdateTimeGap(){
		    return 86400;
	    }
	  
	    //关闭角标显示功能
	    @Override
	    public boolean enableShortcutBadger(){
		    return false;
	   }
	  
	  
	}
