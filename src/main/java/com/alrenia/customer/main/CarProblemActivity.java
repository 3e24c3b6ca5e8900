/*
 * Lets a user report a bike fault: a bike code is typed or scanned, up to three problem types are
 * picked from a grid loaded from the server, and a description is added. Scanning starts
 * CaptureActivity for a result and strips known link prefixes from the scanned text. The save
 * button validates input, joins the chosen type keys into problemType, asks for confirmation
 * through DialogUtil, and then reportBikeError posts bikeCode, problemType and the description.
 * selectType is the state shared between grid taps and the save check. Both network calls run
 * themselves again when quickLogin succeeds after error code 50001.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.CarProblemAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.alrenia.customer.view.CustomGridView;
import com.alrenia.customer.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * <i>故障上报</i>
 */

public class CarProblemActivity extends BaseActivity {


    /**
     * Static, so one timestamp is shared by every instance and by both the save button and the
     * grid's over-limit toast; a tap on one within a second of an accepted tap on the other is
     * ignored.
     */
    private static long lastClickTime;
    private static final int REQUEST_SCAN = 1;
    protected EditText etBikeCode;
    protected ImageView ivScan;
    protected CustomGridView gvQuestions;
    protected EditText etProblem;
    protected TextView tvWordLimit;
    protected Button btnSave;
    /**
     * Set by the save handler and read by reportBikeError, including on its retry after
     * quickLogin.
     */
    private String bikeCode = "";
    private CarProblemAdapter carProblemAdapter;
    /**
     * Comma-joined problem keys sent as "errortype"; rebuilt on every save.
     */
    private String problemType = "";
    private boolean svStatus = false;
    private int pos = 0;
    /**
     * Holds grid positions as decimal strings, such as "0" or "4". contains and remove(Object)
     * compare strings, so every lookup must build the same form with position + "".
     */
    private ArrayList<String> selectType = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_car_problem);
        initView();
        iniListener();
        iniData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCAN:
                    String result = data.getStringExtra("result");
                    // Strips either of two download-link prefixes so only the trailing id stays as
                    // the bike code; text without either prefix is kept unchanged.
                    etBikeCode.setText(result.replace("http://www.bikeshare.example/index.php/BikeShare/AppCustomer/download/", "")
                            .replace("http://www.bikeshare.example/public/download.html?id=", ""));
                    etBikeCode.setClickable(false);
                    break;
            }
        }

    }

    private void initView() {
        initToolbar(true, "", "故障上报");
        etBikeCode = findViewById(R.id.et_bike_code);
        ivScan = findViewById(R.id.iv_scan);
        gvQuestions = findViewById(R.id.gv_questions);
        etProblem = findViewById(R.id.et_problem);
        tvWordLimit = findViewById(R.id.tv_word_limit);
        btnSave = findViewById(R.id.btn_save);
        etProblem.setScrollContainer(true);

    }

    private void iniListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within one second of the last accepted tap are dropped, which stops
                // duplicate confirm dialogs.
                if (isFastDoubleClick()) {
                    return;
                }
                String bike = etBikeCode.getText().toString().trim();
                if (bike.equals("")) {
                    Toast.makeText(CarProblemActivity.this, "请输入车牌号", 0).show();
                } else {
                    bikeCode = bike;
                    if (selectType.size() == 0) {
                        Toast.makeText(CarProblemActivity.this, "请选择问题类型", 0).show();
                    } else {
                        // Reset before joining so an earlier save attempt cannot leave a prefix.
                        // Example: selectType ["2","0"] gives keys[2] + "," + keys[0].
                        problemType = "";
                        for (int i = 0; i < selectType.size(); i++) {
                            String s = selectType.get(i);
                            if (i == 0) {
                                problemType = carProblemAdapter.getProblemKeys().get(Integer.parseInt(s));
                            } else {
                                problemType = problemType + "," + carProblemAdapter.getProblemKeys().get(Integer.parseInt(s));
                            }
                        }
                        // If the grid is still empty because the types have not loaded, the save
                        // does nothing and shows no message.
                        if (gvQuestions.getCount() != 0) {
                            // The last grid position is the one that makes a description required.
                            // With 8 items, selecting "7" means etProblem must not be blank;
                            // otherwise the description is optional and is sent even if empty.
                            if (selectType.contains("" + (gvQuestions.getCount() - 1))) {
                                String problem = etProblem.getText().toString().trim();
                                if (problem.equals("")) {
                                    Toast.makeText(CarProblemActivity.this, "请填写故障内容", 0).show();
                                } else {
                                    // Confirm sends the report; cancel just closes the dialog and
                                    // keeps all input.
                                    DialogUtil.showNoticeDialog("您将上报车辆故障!", CarProblemActivity.this, new DialogUtil.NoticeCallBack() {
                                        @Override
                                        public void confirm() {
                                            reportBikeError();
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                }
                            } else {
                                DialogUtil.showNoticeDialog("您将上报车辆故障!", CarProblemActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        reportBikeError();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CarProblemActivity.this, CaptureActivity.class);
                intent.putExtra("whichActivity", "carproblem");
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });
        etProblem.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            /**
             * 输入文本发生改变时的监听器
             * s: 改变后的文本, start: 开始位置, before: 取代字符个数, count: 新字符的长度,
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the latest text so afterTextChanged can show its length, such as
                // "(12/150字)". This watcher only displays the count and does not cap the input at
                // 150.
                temp = s;
            }

            /**
             * 文本输入完之后
             */
            @Override
            public void afterTextChanged(Editable s) {
                tvWordLimit.setText("(" + temp.length() + "/150字)");
            }

            /**
             * 文本输入前的监听器
             * s: 改变前的文本, start: 开始位置, count: 取代字符个数, after: 新字符的长度,
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        gvQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvProblem = view.findViewById(R.id.tv_problem);
                // A fourth new selection is refused with a toast, and isFastDoubleClick throttles
                // that toast. Tapping an item that is already selected still deselects it, even at
                // the limit.
                if (selectType.size() == 3 && !selectType.contains(position + "")) {
                    if (isFastDoubleClick()) {
                        return;
                    }
                    Toast.makeText(CarProblemActivity.this, "最多选择三个", 0).show();
                } else {
                    if (selectType.contains(position + "")) {
                        selectType.remove(position + "");
                        // Only the tapped cell's background is changed; the adapter is not
                        // notified, so a redraw of that cell by the adapter may not keep the
                        // highlight.
                        tvProblem.setBackground(getResources().getDrawable(R.drawable.flow_bg_normal));
                    } else {
                        tvProblem.setBackground(getResources().getDrawable(R.drawable.flow_bg_selected));
                        selectType.add(position + "");
                    }
                }
            }
        });
    }


    private void iniData() {
        carProblemAdapter = new CarProblemAdapter();
        // The adapter starts empty, and getProblem fills it when the server responds.
        gvQuestions.setAdapter(carProblemAdapter);
        getProblem();


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //    获取问题
    private void getProblem() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
        } else {
            RequestParams requestParams = new RequestParams("https://app.bikeshare.example/android/appmember/open/getBikeErrorTypes.json");
            doHttp(requestParams, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws if "status" is missing; the catch below only prints the
                        // stack, so the grid stays empty with no message.
                        String status = jsonObject.getString("status");
                        switch (status) {
                            case "1":
                                JSONObject result = jsonObject.optJSONObject("result");
                                JSONObject bikeErrorTypes = result.optJSONObject("bikeErrorTypes");
                                // The server's bikeErrorTypes object is handed to the adapter, and
                                // the refresh redraws the grid; selection positions index into
                                // these keys.
                                carProblemAdapter.setAppealTypes(bikeErrorTypes);
                                carProblemAdapter.notifyDataSetChanged();
                                break;
                            case "0":
                                if (jsonObject.optString("errorcode").equals("50001")) {
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean isSuccess) {
                                            if (isSuccess) {
                                                getProblem();
                                            } else {
                                                showLoginNotice();
                                            }
                                        }
                                    });
                                } else {
                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(CarProblemActivity.this, msg, 0).show();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true when the previous accepted call was 1 to 999 ms ago, and only accepted calls
     * update the timestamp. Example: an accepted tap at 5000 makes a tap at 5600 rejected, while a
     * tap at 6100 (1100 ms later) is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A difference of 0, or a negative one after a clock change, counts as a fresh tap.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void reportBikeError() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
        } else {
            // Shown before the request and closed first thing in onResponse, whatever the status.
            DialogUtil.showProgressDialog(this, "提交中");
            RequestParams params = new RequestParams("https://app.bikeshare.example/android/appmember/bike/reportBikeError.json");
            params.addBodyParameter("bikecode", bikeCode);
            params.addBodyParameter("errortype", problemType);
            // The description is read again at send time, so a quickLogin retry posts the field's
            // current text.
            params.addBodyParameter("description", etProblem.getText().toString().trim());
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    DialogUtil.dismissProgressDialog();
                    Log.i("i", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        switch (status) {
                            case "1":
                                Toast.makeText(CarProblemActivity.this, "上报成功！", 0).show();
                                // On success the activity closes, returning to the previous
                                // screen.
                                finish();
                                break;
                            case "0":
                                if (jsonObject.optString("errorcode").equals("50001")) {
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean isSuccess) {
                                            if (isSuccess) {
                                                // The retry runs the whole method again, showing a
                                                // new progress dialog and resending bikeCode,
                                                // problemType and the description.
                                                reportBikeError();
                                            } else {
                                                showLoginNotice();
                                            }
                                        }
                                    });
                                } else {
                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(CarProblemActivity.this, msg, 0).show();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }


}
