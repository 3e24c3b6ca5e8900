/*
 * Handles push broadcasts by reading the int "action" extra. Action 10001 carries a byte payload.
 * The payload is parsed as JSON, and its "msg" is shown both as a system notification aimed at
 * MainActivity and as a notice dialog over the activity ActivityStack reports as current. The
 * dialog's confirm button then opens a screen chosen by "verifystatus". Action 10002 only logs the
 * client id, and every other action is ignored. The preferences fields are re-read on every
 * broadcast.
 */
package com.alrenia.customer.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NotificationUtil;
import com.alrenia.customer.util.ActivityStack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收
 */
public class PushReceiver extends BroadcastReceiver {
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public PushReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read here, not in the constructor: the host may create the receiver before the application.
        sp= MyApplication.getApp().getSp();
        editor= sp.edit();
        Bundle bundle = intent.getExtras();
        Log.e("jj", "payload1 " + bundle.getInt("action"));
        // Bundle.getInt returns 0 when "action" is absent, and 0 falls through to the default
        // branch.
        switch (bundle.getInt("action"))
        {
            // 获取透传数据
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                Log.e("jj", "payload1 " + payload);
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                ActivityManager.RunningTaskInfo info = list.get(0);
                String activityName = info.topActivity.getClassName();
                if (payload != null)
                {
                    // Decodes the bytes with the platform default charset.
                    String payloadData = new String(payload);

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(payloadData);
                        Log.e("jj", "jsonObject " + jsonObject);
                        // optString returns an empty string for a missing key. An absent
                        // verifystatus therefore matches neither branch in confirm, and confirm
                        // does nothing.
                        String msg= jsonObject.optString("msg");
                        final String verifystatus= jsonObject.optString("verifystatus");
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        // Posts a notification with fixed title texts, the pushed message as its
                        // body, and an intent for MainActivity.
                        NotificationUtil.setNotification(context,  resultIntent,"骑行宝", "消息提醒", msg);
                        // The dialog attaches to whichever activity is current when the broadcast
                        // arrives. confirm looks up the current activity again at click time to
                        // start the next screen.
                        DialogUtil.showNoticeDialog(msg, ActivityStack.getInstance().getCurrentActivity(), new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {
                                // Exact string match: "REJETED" opens AllVerifyActivity and
                                // "VERIFIED" opens MyWalletActivity. Any other value starts
                                // nothing.
                                if(verifystatus.equals("REJETED")){
                                    Intent intent=new Intent(ActivityStack.getInstance().getCurrentActivity(),AllVerifyActivity.class);
                                    ActivityStack.getInstance().getCurrentActivity().startActivity(intent);
                                }else if(verifystatus.equals("VERIFIED")){
                                    Intent intent=new Intent(ActivityStack.getInstance().getCurrentActivity(),MyWalletActivity.class);
                                    ActivityStack.getInstance().getCurrentActivity().startActivity(intent);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    } catch (JSONException e) {
                        // With invalid JSON, neither the notification nor the dialog appears.
                        e.printStackTrace();
                    }
                }
                break;
            case 10002:
                // 获取ClientID
                String clientId = bundle.getString("clientid");
                Log.i("个推CID", clientId);
                break;
            default:
                break;
        }
    }
}
