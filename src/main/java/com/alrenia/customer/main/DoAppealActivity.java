/*
 * Lets the user file an appeal against an order. The order number arrives as an intent extra, the
 * appeal types are fetched from the server into a grid, and the user picks one type and may type a
 * reason. Grid taps record both the chosen type key and the tapped index pos, and a layout
 * listener keeps the grid child at pos marked as selected. Saving passes a shared one-second
 * double-click guard, a type check and, for the last grid item, a non-empty reason check. A
 * confirm dialog then leads to appeal(), which posts the order id, type and reason and closes the
 * screen on success.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.OrderProblemAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.alrenia.customer.view.CustomGridView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 申诉页面
 */
public class DoAppealActivity extends BaseActivity implements
        View.OnClickListener {

    protected TextView tvOrderno, tvWordLimit;
    protected CustomGridView gvQuestions;
    protected EditText etProblem;
    protected Button btnSave;

    /**
     * Supplies the appeal types; its problem keys are indexed by grid position, so pos and
     * problemType are only meaningful against its current data.
     */
    private OrderProblemAdapter orderProblemAdapter;
    private String orderid = "";
    private String orderno = "";
    /**
     * Empty means no type is chosen, which blocks submission in onClick; it is filled from the
     * adapter's keys at load time and on each grid tap.
     */
    private String problemType = "";// 问题类型编号

    private boolean svStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_repair);
        // initView must run first so the views are bound before iniData writes the order number
        // and attaches the adapter.
        initView();
        iniData();
    }

    private void initView() {
        initToolbar(true, "", "申诉理由");
        tvOrderno = findViewById(R.id.tv_orderno);
        gvQuestions = findViewById(R.id.gv_questions);
        etProblem = findViewById(R.id.et_problem);
        tvWordLimit = findViewById(R.id.tv_word_limit);
        btnSave = findViewById(R.id.btn_save);

        btnSave.setOnClickListener(this);

        etProblem.setScrollContainer(true);
        final LinearLayout linearLayout = findViewById(R.id.ll_do_appeal);
        // Only shows a character count; for example, after typing 12 characters the label reads
        // (12/150字).
        etProblem.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;// 当前文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp holds the text from the latest onTextChanged, which the framework calls
                // before afterTextChanged for the same edit, so the count matches the current
                // text.
                tvWordLimit.setText("(" + temp.length() + "/150字)");
            }
        });

        gvQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Tapping the already highlighted item clears the choice and leaves problemType
                // empty; tapping any other item takes the key at the same index.
                if (itemView.isSelected()) {
                    itemView.setSelected(false);
                    problemType = "";
                } else {
                    problemType = orderProblemAdapter.getProblemKeys().get(position);
                    itemView.setSelected(true);
                }
                // pos records the tapped index in both branches, even when the tap cleared the
                // choice; both the layout listener and onClick read it.
                pos = position;
            }
        });

        // Runs on every layout pass, including the resize when the soft keyboard opens or closes.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // 获取根视图的高度
                        int screenHeight = linearLayout.getRootView()
                                .getHeight();
                        // 差值>100时，说明键盘弹出
                        int heightDifference = screenHeight - linearLayout.getHeight();
                        // With no items loaded there is no child at pos to select, so nothing is
                        // done.
                        if (gvQuestions.getCount() != 0) {//>0存在title
                            // Both branches re-mark the child at pos as selected, so the highlight
                            // follows pos in either keyboard state; only the branch without a
                            // keyboard resets svStatus.
                            if (heightDifference <= 100) {// 此处已经没有虚拟键盘了
                                svStatus = false;
                                View view = gvQuestions.getChildAt(pos);// 当前选中的条目
                                view.setSelected(true);
                            } else {
                                View view = gvQuestions.getChildAt(pos);// 当前选中的条目
                                view.setSelected(true);
                            }
                        }
                    }
                });
    }

    private void iniData() {
        // Both extras are read once here; orderno is only displayed, while orderid is what
        // appeal() sends.
        orderno = getIntent().getStringExtra("orderno");
        orderid = getIntent().getStringExtra("orderid");
        Log.e("jj", "orderno2  " + orderno);
        tvOrderno.setText(orderno);
        orderProblemAdapter = new OrderProblemAdapter();
        gvQuestions.setAdapter(orderProblemAdapter);

        // The grid stays empty until getProblem's response arrives.
        getProblem();
    }

    /**
     * Starts at 0, so once the types load, getProblem preselects the first one before any tap.
     */
    private int pos = 0;//申述的条目

    @Override
    public void onClick(View v) {
        // 防止两次点击
        if (isFastDoubleClick()) {
            // A click rejected by the guard is dropped without any message.
            return;
        }
        switch (v.getId()) {
            case R.id.btn_save:
                // problemType is empty when the types never loaded or the user deselected the
                // highlighted item.
                if (problemType.equals("")) {
                    Toast.makeText(this, "请选择问题类型", 0).show();
                    return;
                }
                if (gvQuestions.getCount() != 0) {//>0存在title
                    // The last grid position requires typed text: with five types, pos 4 and a
                    // reason that is blank after trimming stop here, while other types may be sent
                    // with no reason.
                    if (pos == gvQuestions.getAdapter().getCount() - 1 && etProblem.getText().toString().trim().equals("")) {//其他理由选择了，文本框为空
                        Toast.makeText(this, "请填写原因", 0).show();
                        return;
                    }
                    // appeal() runs only from confirm; cancel does nothing and leaves the form as
                    // it is.
                    DialogUtil.showNoticeDialog("您将提交订单申诉!", this, new DialogUtil.NoticeCallBack() {

                        @Override
                        public void confirm() {
                            appeal();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void getProblem() {
        // With no network the types are not loaded and the request is not repeated later.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/open/getOrderAppealTypes.json");

        doHttp(params, new NetUtil.CallBack() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    String status = jsonRoot.getString("status");
                    // Status values other than 1 and 0 fall through with no action.
                    switch (status) {
                        case "1"://成功
                            JSONObject resultObject = jsonRoot.optJSONObject("result");
                            JSONObject appealTypes = resultObject.optJSONObject("appealTypes");

                            orderProblemAdapter.setAppealTypes(appealTypes);
                            orderProblemAdapter.notifyDataSetChanged();
                            // The adapter is told the current pos, and problemType is set to the
                            // key at that index, so with pos 0 the first type counts as chosen
                            // before any tap.
                            orderProblemAdapter.setPos(pos);
                            problemType = orderProblemAdapter.getProblemKeys().get(pos);

                            break;

                        case "0"://失败
                            String code = jsonRoot.optString("errorcode");
                            // Error code 50001 triggers quickLogin; on success the same request is
                            // repeated, and on failure showLoginNotice is called. Other codes show
                            // the server's msg.
                            if (code.equals("50001")) {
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
                                String msg = jsonRoot.optString("msg");
                                Toast.makeText(DoAppealActivity.this, msg, 0).show();
                            }
                            break;

                    }

                } catch (JSONException e) {
                    // A malformed response is only logged; the user sees nothing.
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Static, so the one-second window is shared by every instance of this screen.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The stamp is updated only on an accepted click. A click at 10000 ms is accepted, one at
        // 10600 (difference 600) is rejected, and one at 11200 (difference 1200 from 10000) is
        // accepted. A difference of 0, or a negative one after a clock change, is accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 申诉
     */
    private void appeal() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
            return;
        }
        // The progress dialog is dismissed at the start of the response callback, before parsing.
        DialogUtil.showProgressDialog(this, "提交中");
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/rent/appeal.json");
        params.addBodyParameter("orderid", orderid);
        params.addBodyParameter("appealtype", problemType);
        // The reason is trimmed, matching the blank check in onClick.
        params.addBodyParameter("reason", etProblem.getText().toString().trim());

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                Log.i("i", result);
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    String status = jsonRoot.getString("status");
                    switch (status) {
                        case "1":
                            Toast.makeText(DoAppealActivity.this, "申诉成功！", 0).show();
                            finish();
                            break;
                        case "0":
                            String code = jsonRoot.optString("errorcode");
                            if (code.equals("50001")) {
                                // Same 50001 handling as in getProblem; after a successful quick
                                // login, appeal() runs again and shows a new progress dialog.
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            appeal();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonRoot.optString("msg");
                                Toast.makeText(DoAppealActivity.this, msg, 0).show();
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
