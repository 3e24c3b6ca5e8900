/*
 * Serves two modes chosen by the style intent extra. With 0 the user enters a redemption code;
 * with any other value the user enters an inviter's phone number to claim a coupon, and the invite
 * activity's instructions are fetched and shown. initData sets titles, hints and visibility for
 * the mode, and the single button dispatches to exchangeCoupon or inviteCoupon by the same style
 * value. Both submit methods check the network and the input, post one field, then show the
 * server's message on status 0 or a success dialog whose confirm closes the screen on status 1.
 * getPhoto is a blocking image download helper.
 */
package com.alrenia.customer.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ExchangeCardActivity extends BaseActivity{

    private EditText et_card;//兑换码或邀请人手机号输入框
    private Button btn_confirm;//确认兑换
    ImageView card_img;

    /**
     * Read once in onCreate and not reassigned afterwards in this class; any value other than 0
     * selects the coupon mode.
     */
    private int style=0;//0兑换    1优惠卷
    private double price = 0.00;
    private TextView explainTitle,explain;
    private String freetime;
    Bitmap ggBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style must be read before initData, which branches on it.
        style=getIntent().getIntExtra("style",0);
        Log.e("style",style+"");
        setContentView(R.layout.activity_exchange_card);
        initData();
        initListener();
    }

    private void initData(){
        et_card=findViewById(R.id.et_card);
        btn_confirm=findViewById(R.id.btn_confirm);
        card_img=findViewById(R.id.card_img);
        explainTitle = findViewById(R.id.explain_title);
        explain = findViewById(R.id.explain);

        if (style==0){
            initToolbar(true, "", "兑换");
            card_img.setVisibility(View.VISIBLE);
            btn_confirm.setText("立即兑换");
            et_card.setHint("请输入兑换码");
            explainTitle.setText("兑换须知");
        }else {
            initToolbar(true, "", "领取优惠券");
            card_img.setVisibility(View.GONE);
            btn_confirm.setText("确认领取");
            et_card.setHint("请输入邀请人手机号");
            explainTitle.setText("领取须知");
            // Only the coupon mode loads the instructions text; in the redeem mode explain keeps
            // its layout text.
            getInviteActivity();
        }

    }

    private void initListener(){
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the same style as initData, so the button runs the request that
                // matches the hint shown.
                if (style==0){
                    exchangeCoupon();
                }else {
                    inviteCoupon();
                }
            }
        });
    }

    private void exchangeCoupon(){
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only exactly empty text is rejected; a field of spaces passes and is sent as typed,
        // without trimming.
        if (et_card.getText().toString().equals("")){
            Toast.makeText(this,"请输入兑换码",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/member/account/exchangeMemberCard.json");
        params.addBodyParameter("cardcode",et_card.getText().toString());
        doHttp(params, new NetUtil.CallBack() {

            @Override
            public void onResponse(String result) {
                Log.i("更改信息", result);
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    String status = jsonRoot.getString("status");
                    switch (status) {
                        case "0":
                            // getString throws if msg is missing, and the catch below only logs
                            // it, so in that case no dialog appears.
                            DialogUtil.showMessageDialog(jsonRoot.getString("msg"), ExchangeCardActivity.this, new DialogUtil.NoticeCallBack() {

                                @Override
                                public void confirm() {

                                }

                                @Override
                                public void cancel() {

                                }
                            });

                            break;
                        case "1":
                            // Only confirming this dialog closes the screen; cancel leaves it
                            // open.
                            DialogUtil.showMessageDialog("购买成功", ExchangeCardActivity.this, new DialogUtil.NoticeCallBack() {

                                @Override
                                public void confirm() {
                                    finish();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Works like exchangeCoupon, but sends the text as telephone to the invite endpoint.
     */
    private void inviteCoupon(){
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_card.getText().toString().equals("")){
            Toast.makeText(this,"请输入邀请人手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/activity/invite.json");
        params.addBodyParameter("telephone",et_card.getText().toString());
        doHttp(params, new NetUtil.CallBack() {

            @Override
            public void onResponse(String result) {
                Log.i("更改信息", result);
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    String status = jsonRoot.getString("status");
                    switch (status) {
                        case "0":
                            DialogUtil.showMessageDialog(jsonRoot.getString("msg"), ExchangeCardActivity.this, new DialogUtil.NoticeCallBack() {

                                @Override
                                public void confirm() {

                                }

                                @Override
                                public void cancel() {

                                }
                            });

                            break;
                        case "1":
                            DialogUtil.showMessageDialog("领取成功", ExchangeCardActivity.this, new DialogUtil.NoticeCallBack() {

                                @Override
                                public void confirm() {
                                    finish();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //获取邀请活动说明
    private void getInviteActivity() {

        // There is no return after this toast, so the request is issued even without network.
        if (!NetUtil.hasNet(ExchangeCardActivity.this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/activity/list.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1"://成功
                            ArrayList<JSONObject> list = FormatUtil.jsonArrayToArrayListJSONObject(jsonObject.getJSONArray("result"));
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    JSONObject obj = list.get(i);
                                    // Only the first entry whose activityid is 1 is used; the
                                    // return ends both the loop and the callback. If no entry
                                    // matches, explain is left unchanged.
                                    if (obj.optString("activityid").equals("1")) {
                                        ArrayList<String> descsList = FormatUtil.jsonArrayToArrayListString(obj.getJSONArray("descs"));
                                        String descstext = "";
                                        for (int j = 0; j < descsList.size(); j++) {
                                            String desc = descsList.get(j);
                                            // j + 1 is evaluated as an int before string
                                            // concatenation, so descs A and B give "1.A" and
                                            // "2.B", each followed by a newline.
                                            descstext += j + 1 + "." + desc + "\n";
                                        }
                                        explain.setText(descstext);
                                        return;
                                    }
                                }

                            }

                            break;
                        case "0"://失败
                            break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads from the network on the calling thread, so it has to be called off the main thread,
     * where Android rejects network access. Any exception makes it return null.
     */
    public Bitmap getPhoto(String url) {
        Bitmap bitmap = null;
        try {
            URL url1 = new URL(url);

            URLConnection conn = url1.openConnection();
            // The content length is read before connect and used as the buffer size. When the
            // server sends no length, it is -1; the BufferedInputStream constructor rejects a size
            // of zero or less, and the catch returns null.
            int fileLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();

            InputStream is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is, fileLength);

            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
