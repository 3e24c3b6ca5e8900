/*
 * Serves as both the WeChat SDK callback screen and the invite-sharing screen. onCreate registers
 * the WeChat API and a QQ Tencent instance, picks a layout from the inherited isWeiXin flag, then
 * passes the launch intent to the WeChat API. onNewIntent does the same for later intents, so
 * WeChat requests and responses arrive in onReq and onResp. Share buttons build a web-page message
 * for WeChat friends or Moments, or a Bundle for QQ and Qzone, whose results come back through
 * onActivityResult to BaseUiListener. Successful authorizations with state "loginwx" or "bindwx"
 * post the code to the login or bind endpoint.
 */
package com.alrenia.customer.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.main.BaseActivity;
import com.alrenia.customer.main.ShowInviteActivity;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Edge length in pixels of the square thumbnail that the launcher icon is scaled to before it
     * is turned into msg.thumbData.
     */
    private static final int THUMB_SIZE = 150;
    private static final int WXENTRYACTIVITY = 0x01;
    /**
     * Lowest value of getWXAppSupportAPI for which the Moments button sends a share; below it a
     * toast is shown instead.
     */
    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;
    /**
     * Set by sendWebPage to the friend-chat or Moments scene just before the request is built.
     */
    private int mTargetScene;
    protected RelativeLayout rlContent;
    private Tencent mTencent;
    /**
     * Holds memberid from the last successful login response; stays empty until one arrives.
     */
    private String id = "";
    private TextView tv_invite04;
    private LinearLayout shareToWx;
    private LinearLayout shareToMoments;
    private LinearLayout ll_qq;
    private LinearLayout ll_qqm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must be registered with the app ID before handleIntent or sendReq are
        // used on it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        setContentView(R.layout.activity_wxentry);
        rlContent = findViewById(R.id.rl_content);
        // Must run after rlContent is found, because it clears and refills that container.
        initContentView();
        try {
            // Dispatches to onReq or onResp when the intent carries a WeChat callback; a failure
            // is only logged, so the screen still shows.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Log.e("jj", "Exception  " + e);
            e.printStackTrace();
        }
    }

    /**
     * 根据 isWeiXin 标志加载相应的布局
     */
    private void initContentView() {
        // Invite branch: the invite layout is inflated into rlContent first, and only then can
        // findViewById reach its buttons.
        if (!isWeiXin) {
            rlContent.removeAllViews();
            View inflate = View.inflate(this, R.layout.activity_invite, null);
            rlContent.addView(inflate);
            initToolbar(true, "", "邀请好友");
            tv_invite04 = findViewById(R.id.tv_invite04);
            tv_invite04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WXEntryActivity.this, ShowInviteActivity.class);
                    startActivity(intent);
                }
            });
            ll_qq = findViewById(R.id.ll_qq);
            ll_qqm = findViewById(R.id.ll_qqm);
            ll_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 	分享到QQ
                    shareToQQ();
                }
            });
            ll_qqm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 	分享到QQ空间
                    shareToQzone();
                }
            });

            shareToWx = findViewById(R.id.ll_wx);
            shareToWx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendWebPage(0);// 分享朋友
                }
            });
            shareToMoments = findViewById(R.id.ll_moments);
            shareToMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Older WeChat clients report a lower support level and cannot post to
                    // Moments, so the request is never sent for them.
                    if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                        sendWebPage(1);// 分享朋友圈
                    } else {
                        // 微信版本不给力咯
                        Toast.makeText(WXEntryActivity.this, "此微信版本不支持分享", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Clears the flag after use, so a later call to initContentView on this instance takes
            // the invite branch.
            isWeiXin = false;
            rlContent.removeAllViews();
            View inflate = View.inflate(this, R.layout.activity_wxentry, null);
            rlContent.addView(inflate);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the QQ SDK result for this request code to a new BaseUiListener, which only logs
        // it.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        Log.e("jj", "requestCode  " + requestCode + "  resultCode   " + resultCode);
    }


    // 发送网页
    private void sendWebPage(int type) {
        // Type 0 targets a friend chat and 1 targets Moments; any other value leaves mTargetScene
        // as it was.
        switch (type) {
            case 0:
                mTargetScene = SendMessageToWX.Req.WXSceneSession;// 好友
                break;
            case 1:
                mTargetScene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
                break;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://www.bikeshare.example/static/adver/20180312/index.html";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "免费领取骑乐骑行券啦~";
        msg.description = "邀请好友注册骑乐，你和你的朋友都将获得免费骑行券，立即领取";
        // The launcher icon is decoded at full size, scaled to THUMB_SIZE square, and the
        // full-size bitmap is recycled once the scaled copy has been made.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.main_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current time in milliseconds, so each
        // request gets a distinct tag.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
        // The activity closes as soon as the request is handed to WeChat; any share result comes
        // back in a new delivery to onResp.
        finish();
    }

    /**
     * 微信是否可用
     */
    private boolean isWeChatAvailable() {
        // getPackageInfo throws when no package by that name is installed, which maps to false
        // here.
        try {
            getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the WeChat API reads it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        int type = baseReq.getType();

        // Only the get-message and show-message commands are handled; all other request types are
        // ignored.
        switch (type) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("jj", "。。。。。。" + baseResp.errCode);
        // Each error code other than ERR_OK shows a toast and closes the activity; ERR_USER_CANCEL
        // and ERR_AUTH_DENIED both read as cancelled, the rest as failed.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 分享结果等其他响应不是授权响应
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String code = authResp.code;
                    String state = authResp.state;

                    // The state must equal the value sent with the authorization request;
                    // "loginwx" logs in, "bindwx" binds, and any other state is ignored.
                    switch (state) {
                        case "loginwx":
                            loginByWX(code);
                            break;
                        case "bindwx":
                            bindWX(code);
                            break;
                    }

                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    public void loginByWX(String code) {
        // Without a network connection a toast is shown and no request is made; the activity stays
        // open.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.bikeshare.example/android/appmember/member/wxLogin.json");
        params.addBodyParameter("code", code);
        // The progress dialog stays up until the response callback dismisses it.
        DialogUtil.showProgressDialog(this, "正在登录");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the body is not valid
                // JSON.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    JSONObject result = jsonObject.optJSONObject("result");

                    // Status "1" reads the member object inside result; status "0" shows the
                    // server message and closes; any other status does neither.
                    switch (status) {
                        case "1":
                            JSONObject member = result.optJSONObject("member");
                            id = member.optString("memberid");
                            String verifystatus = member.optString("verifystatus");
                            String custid = member.optString("custid");
                            String membername = member.optString("membername");
                            String token = member.optString("token");
                            // Only membername and token are saved to the inherited editor; apply
                            // writes them without blocking.
                            editor.putString("membername", membername);
                            editor.putString("token", token);
                            editor.apply();
                            Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case "0":
                            Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void bindWX(String code) {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.bikeshare.example/android/appmember/member/wxBind.json");
        params.addBodyParameter("code", code);
        DialogUtil.showProgressDialog(this, "正在绑定");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed inside the try, before parsing, so the dialog closes even if the
                    // JSON is bad.
                    DialogUtil.dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");

                    switch (status) {
                        case "1":
                            break;
                        case "0":
                            break;
                    }
                    // Whatever the status, the server's msg is shown and the activity closes.
                    Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void goToGetMsg() {
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // Reads the media object as a WXAppExtendObject, the type whose extInfo and filePath are
        // shown below.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        // Builds three labelled lines: description, extInfo and filePath, separated by newlines.
        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        // Passes the title, the built text and the raw thumbnail bytes under the showmsg_ keys,
        // then closes this activity.
        Intent intent = new Intent(this, ShowFromWXActivity.class);
        intent.putExtra("showmsg_title", wxMsg.title);
        intent.putExtra("showmsg_message", msg.toString());
        intent.putExtra("showmsg_thumb_data", wxMsg.thumbData);
        startActivity(intent);
        finish();
    }

    private String buildTransaction(final String type) {
        // A null type yields the bare millisecond time; for "webpage" the result is "webpage"
        // followed by that time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void shareToQQ() {
        Bundle params = new Bundle();
        // Default share type with title, summary and target page; the outcome is reported to a
        // BaseUiListener.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "免费领取骑乐骑行券啦~");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "邀请好友注册骑乐，你和你的朋友都将获得免费骑行券，立即领取");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.bikeshare.example/static/adver/20180312/index.html");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * QQ空间
     */
    private void shareToQzone() {
        // Same title, summary and target page as the QQ share, given under Qzone's own key names.
        Bundle params = new Bundle();
        params.putString("req_type", "");
        params.putString("title", "免费领取骑乐骑行券啦~");
        params.putString("summary", "邀请好友注册骑乐，你和你的朋友都将获得免费骑行券，立即领取");
        params.putString("targetUrl", "http://www.bikeshare.example/static/adver/20180312/index.html");
        ArrayList<String> arrays = new ArrayList<>();
        // An empty list is passed for imageUrl, so no image URLs are supplied.
        params.putStringArrayList("imageUrl", arrays);
        mTencent.shareToQzone(this, params, new BaseUiListener());
    }

    /**
     * Receives QQ and Qzone share results; every callback only logs and none of them changes the
     * screen or finishes the activity.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Log.d("jj", "share");
            try {
                Log.d("jj", "success");
            } catch (Exception e) {
                Log.d("jj", "error");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            Log.d("---:", "onError code:" + e.errorCode);
        }

        @Override
        public void onCancel() {
            Log.d("---", "onCancel");
        }
    }
}
