/*
 * Lets a signed-in member submit student verification made of a student number, a real name, a
 * chosen district and a camera photo. On create it starts location and posts GET_CUSTOMER_INFO.
 * The response fills the form, shows the member's district name, and either locks the form for an
 * already verified member or enables editing. Each step is posted to one Handler that runs on the
 * UI thread: clicks post message codes, a worker thread downloads the saved photo and posts
 * SHOW_ID back, and a camera result posts the compress-and-preview step. Saving validates the
 * form, uploads it as multipart and returns to MainActivity on success.
 */
package com.alrenia.customer.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FileUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 大学生认证界面
 */
public class VerifyStudentActivity extends LocationBaseActivity {
    private EditText et_student_id, et_student_name;
    private TextView tv_choose_district,tv_district;
    private ImageView iv_student_id_photo;
    private Button btn_save;

    /**
     * Trimmed field values, read again from the EditTexts each time save is pressed.
     */
    private String studentId = "";
    private String student_name = "";
    /**
     * Starts as the intent's "priority" extra in initView and is replaced by the member's
     * verifystatus once member info loads; the form is locked only when it ends up "1".
     */
    private String priority = " ";
    /**
     * Holds either a local camera file or a full http address of the saved photo. Preview, SHOW_ID
     * and the upload all read this one field, so whichever step set it last decides what they use.
     */
    private String studentIdPath = "";
    /**
     * Seeded from member info and overwritten when a district is picked; sent as custid on save.
     */
    private String custid;//区域码
    /**
     * Filled by location updates; it stays empty until the first result arrives, and the district
     * query sends it as it is.
     */
    private String cityCode = "";
    /**
     * The member's own custid, used only to look up the district name shown when the screen loads.
     */
    private String memberCustid;
    private double depositMoney = 0.00;

    private String districtName = "";

    /**
     * Sized in getDistrictInfoByCity before districtListDialog fills it. A dialog item index picks
     * both the label here and the matching distList entry.
     */
    private String districtArray[];
    private ArrayList<JSONObject> distList = new ArrayList<>();

    String studentIdString,studentCardString;
    String verifystudent,savedStudentId,studentName;

    /**
     * Written by the worker thread in GET_STUDENT_ID_PHOTO and read on the UI thread in SHOW_ID;
     * null when the download fails.
     */
    Bitmap studentIdBitmap;

    /**
     * isID becomes 1 only after a successful camera result, and only then is the photo file
     * attached to the upload; a successful save resets it to 0.
     */
    int isID = 0,isCard = 0;

    /**
     * firstid becomes 1 once a photo exists, either freshly captured and previewed or already
     * stored on the server; saving is refused while it is 0.
     */
    int firstid = 0,firstcard = 0;

    /**
     * True when the server photo path starts with "http". It keeps its previous value when the
     * path has four characters or fewer.
     */
    boolean isHttp = false;

    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 8;
    private final int CAMERA_OK = 1;
    /**
     * Request code passed to the camera; onActivityResult reacts only to this one.
     */
    private final int REQUEST_STUDENT_ID_PHOTO = 9902;
    private final int REQUEST_STUDENT_CARD_PHOTO = 9901;
    private final int GET_STUDENT_CARD_PHOTO = 9903;

    /**
     * Message codes for the handler below. Listeners and callbacks post these codes rather than
     * calling the steps directly.
     */
    private final int GET_CUSTOMER_INFO = 1;//获取用户信息
    private final int GET_STUDENT_ID_PHOTO = 2;//显示学生证图片
    private final int SET_STUDENT_ID_PHOTO = 3;//上传资料
    private final int TAKE_STUDENT_ID_PHOTO = 4;//添加图片
    private final int COMPRESS_STUDENT_ID_PHOTO = 5;//压缩图片
    private final int GET_DISTRICT_LIST = 6;//客服列表
    private final int TAKE_STUDENT_CARD_PHOTO = 7;
    private final int SET_STUDENT_CARD_PHOTO = 9;//上传资料
    private final int SHOW_ID = 9908;//显示学生证图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the base class's location setup; results arrive in onLocationChanged and set
        // cityCode for the district query.
        initAmap();
        setContentView(R.layout.activity_verify_student);
        initView();
        initData();
        initListener();

        // Only a warning: loading continues without GPS, and a failed fix falls back to the stored
        // city in onLocationChanged.
        if(!isGpsOpen(VerifyStudentActivity.this)) {
            Toast.makeText(this, "请打开GPS定位,否则可能获取不到区域！", Toast.LENGTH_LONG).show();
        }

        // Member info is loaded through the handler like every other step.
        handler.sendEmptyMessage(GET_CUSTOMER_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture for REQUEST_STUDENT_ID_PHOTO continues. A cancelled capture
        // leaves isID unchanged and runs no compression or preview.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_STUDENT_ID_PHOTO == requestCode) {
                isID = 1;
                handler.sendEmptyMessage(COMPRESS_STUDENT_ID_PHOTO);
            }
        }
    }

    private void initView() {
       priority = getIntent().getStringExtra("priority");
        initToolbar(true, "", "人工认证");
        et_student_id = findViewById(R.id.et_student_id);
        et_student_name = findViewById(R.id.et_student_name);
        tv_choose_district =  findViewById(R.id.tv_choose_district);
        tv_district =  findViewById(R.id.tv_district);


        iv_student_id_photo = findViewById(R.id.iv_student_id_photo);
        // The photo view starts disabled; getCustomerInfo enables it only for members who are not
        // yet verified.
        iv_student_id_photo.setEnabled(false);
        iv_student_id_photo.setClickable(false);

        btn_save = findViewById(R.id.btn_save);
    }

    private void initListener() {
        // Each listener only posts a message code, so photo capture, saving and district loading
        // all run from handleMessage.
        iv_student_id_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(TAKE_STUDENT_ID_PHOTO);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SET_STUDENT_CARD_PHOTO is routed by handleMessage to setStudentIdPhoto, the same
                // method SET_STUDENT_ID_PHOTO reaches.
                handler.sendEmptyMessage(SET_STUDENT_CARD_PHOTO);
            }
        });

        // 选择学生所在区域
        tv_choose_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(GET_DISTRICT_LIST);
            }
        });
    }

    private void initData() {

    }

    /**
     * 显示添加图片选择框
     */

    private void setStudentIdDialog() {
        // Offers a single "take photo" item. On Android 6.0 and later the camera permission is
        // checked first; when it is missing, the permission is requested and the photo is taken
        // from onRequestPermissionsResult instead. In each path takePhoto's returned path is kept
        // in studentIdPath, which the camera result later compresses and the upload reads.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择操作");
        final String[] arrays = new String[]{"拍摄照片"};
        builder.setItems(arrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(VerifyStudentActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VerifyStudentActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
                        } else {
                            studentIdPath = FileUtil.takePhoto(VerifyStudentActivity.this, REQUEST_STUDENT_ID_PHOTO);
                        }
                    } else {
                        studentIdPath = FileUtil.takePhoto(VerifyStudentActivity.this, REQUEST_STUDENT_ID_PHOTO);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // A grant repeats the same capture call. An empty results array counts as a denial
                // and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        studentIdPath = FileUtil.takePhoto(VerifyStudentActivity.this, REQUEST_STUDENT_ID_PHOTO);
                } else {
                    Toast.makeText(VerifyStudentActivity.this, "相机权限禁用了。请务必开启相机权", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    // 显示验证头像
    private void getStudentIdPhoto(String studentIdPath) {
        // Binds a local capture through xUtils' image loader with the memory cache off, so a new
        // capture at a reused path is read again. Setting firstid here is what lets a fresh
        // capture pass the save check.
        ImageOptions imageOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setIgnoreGif(false).setUseMemCache(false).setImageScaleType(ImageView.ScaleType.FIT_XY).build();

        firstid = 1;
        x.image().bind(iv_student_id_photo, studentIdPath, imageOptions);
    }

    /**
     * Downloads and decodes an image on the calling thread, so it has to run off the UI thread, as
     * GET_STUDENT_ID_PHOTO does. Any failure is printed and yields null; this includes an empty or
     * relative path, which URL rejects.
     */
    public Bitmap getPhoto(String imgpath){
        //首先建立一个Bitmap对象
        Bitmap bm = null;
        try{
            //得到Url对象
            URL myFileUrl = new URL(imgpath);
            //建立特定HttpURLConnettion的对象。 这里强制转换。
            HttpURLConnection conn =(HttpURLConnection)myFileUrl.openConnection();
            //获得长度
            int len = conn.getContentLength();
            //链接
            conn.connect();
            //建立输入流
            InputStream is = conn.getInputStream();
            //建立缓存流，长度未知时使用默认缓存大小
            BufferedInputStream bis = len > 0 ? new BufferedInputStream(is,len) : new BufferedInputStream(is);
            //解码。按获取bm流。
            bm = BitmapFactory.decodeStream(bis);
            //关闭缓存流。
            bis.close();
            //关闭输入流
            is.close();

        }catch(Exception e){
            e.printStackTrace();
        }

        return bm;
    }



    /**
     * 根据地区编码获取地区json数组
     */
    private void getDistrictInfoByCity() {
        // Fetches the districts for cityCode and opens the picker. On status 1, districtArray is
        // sized to the list before districtListDialog fills it. On status 0 with errorcode 50001
        // it tries quickLogin and, if that succeeds, calls itself again; other errors show the
        // server's msg. Any other status does nothing beyond closing the progress dialog.
        if (!NetUtil.hasNet(VerifyStudentActivity.this)) {
            Toast.makeText(VerifyStudentActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams = new RequestParams("https://app.rental-service.example/android/appmember/open/queryCustomer.json");
        requestParams.addBodyParameter("citycode", cityCode);
        DialogUtil.showProgressDialog(VerifyStudentActivity.this, "正在获取区域信息");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("客服信息", result);
                // The dialog is closed before parsing, so it also closes when the JSON is
                // malformed.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject allObject = new JSONObject(result);
                    String status = allObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject object = allObject.optJSONObject("result");
                                // getJSONArray throws when "customers" is absent; the catch then
                                // just logs, and no dialog opens.
                                JSONArray array =object.getJSONArray("customers");
                                distList = FormatUtil.jsonArrayToArrayListJSONObject(array);
                                districtArray = new String[distList.size()];
                                districtListDialog(distList);
                            break;
                        case "0":
                            if (allObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getDistrictInfoByCity();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = allObject.optString("msg");
                                Toast.makeText(VerifyStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * 显示选择区域dialog
     * @param distList
     */
    private void districtListDialog(final ArrayList<JSONObject> distList) {
        // Each item shows the entry's custname. Picking item which sets the visible district text
        // and custid from the same index, so choosing the third row sets tv_district to
        // districtArray[2] and custid to distList.get(2)'s custid.
        AlertDialog.Builder builder = new AlertDialog.Builder(VerifyStudentActivity.this);
        builder.setTitle("选择区域");

        //获取服务器返回值
        for (int i = 0; i < distList.size(); i++) {
            districtArray[i] = distList.get(i).optString("custname");
        }

        builder.setItems(districtArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_district.setText(districtArray[which]);
                custid = distList.get(which).optString("custid");
            }
        });

        builder.show();
    }

    /**
     * 获取当前用户信息
     */
    private void getCustomerInfo() {
        // Loads the member and fills the form. verifystatus replaces priority, and custid seeds
        // both custid and memberCustid; a non-empty memberCustid starts getCustomer for the
        // district name. When verify is present, its student number, name and photo path are read.
        // The form is locked only when verifystatus and verifystudent are both "1"; otherwise the
        // fields, photo and district picker are enabled. On errorcode 50001 it retries after
        // quickLogin, like the other requests.
        RequestParams requestParams = new RequestParams("https://app.rental-service.example/android/appmember/member/getMemberInfo.json");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("用户信息", result);
                try {
                    JSONObject allObject = new JSONObject(result);
                    String status = allObject.optString("status");
                    switch (status){
                        case "1":
                            JSONObject allObjectResult = allObject.optJSONObject("result");
                            JSONObject member=allObjectResult.optJSONObject("member");
                            JSONObject account=allObjectResult.optJSONObject("account");

                            JSONObject verify=allObjectResult.optJSONObject("verify");

                            priority =  member.optString("verifystatus");
                            custid = member.optString("custid");
                            memberCustid = member.optString("custid");
                            if(!memberCustid.equals("")){
                                getCustomer();
                            }

                            //显示当前用户资料
                            if(verify != null){
                                verifystudent = verify.optString("verifystudent");
                                savedStudentId = verify.optString("studentid");
                                studentName = verify.optString("truename");
                                studentIdString = verify.optString("memberphotopath");

                                if(!studentIdString.equals("") && studentIdString.length()>4){
                                    String prefix = studentIdString.substring(0,4);
                                    if(prefix.equals("http")){
                                        isHttp = true;
                                    }else {
                                        isHttp = false;
                                    }
                                }

                            }

                            // Both values must be "1". verifystatus "1" with verifystudent "0"
                            // still leaves the form editable, and verifystudent is null when
                            // verify was absent, so the constant-first equals keeps that case in
                            // the editable branch too.
                            if(priority.equals("1")  && "1".equals(verifystudent)){
                                //用户信息不可编辑
                                et_student_id.setText(savedStudentId);
                                et_student_id.setEnabled(false);
                                et_student_name.setText(studentName);
                                et_student_name.setEnabled(false);

                                btn_save.setVisibility(View.GONE);

                                iv_student_id_photo.setEnabled(false);
                                iv_student_id_photo.setClickable(false);
                                if(isHttp){
                                    studentIdPath = studentIdString;
                                }else {
                                    studentIdPath = "https://app.rental-service.example/"+studentIdString;
                                }

                                // The locked view still downloads the saved photo so it can be
                                // shown read-only.
                                handler.sendEmptyMessage(GET_STUDENT_ID_PHOTO);

                            }else {
                                //未实名认证
                                et_student_id.setEnabled(true);
                                et_student_id.setText(savedStudentId);

                                et_student_name.setText(studentName);
                                et_student_name.setEnabled(true);

                                iv_student_id_photo.setEnabled(true);
                                iv_student_id_photo.setClickable(true);

                                tv_choose_district.setVisibility(View.VISIBLE);
                                // With a saved photo, firstid is set so the member can resubmit
                                // without retaking it. Without one, studentIdPath is cleared and
                                // SHOW_ID will skip the image.
                                if(studentIdString != null && !studentIdString.equals("")){
                                    if(isHttp){
                                        studentIdPath = studentIdString;
                                    }else {
                                        studentIdPath = "https://app.rental-service.example/"+studentIdString;
                                    }

                                    firstid = 1;
                                }else {
                                    studentIdPath = "";
                                }
                                // Posted even with an empty path; getPhoto then returns null and
                                // SHOW_ID leaves the view unchanged.
                                handler.sendEmptyMessage(GET_STUDENT_ID_PHOTO);

                            }
                            break;
                        case "0":
                            if (allObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = allObject.optString("msg");
                                Toast.makeText(VerifyStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取区域信息详情，获取区域名称
     */
    private void getCustomer() {
        // Looks up the member's district by memberCustid and shows its custname in tv_district,
        // which setStudentIdPhoto requires to be non-empty. Unlike the district query, it shows no
        // progress dialog. Retry and error handling match the other requests.
        if (!NetUtil.hasNet(VerifyStudentActivity.this)) {
            Toast.makeText(VerifyStudentActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams = new RequestParams("https://app.rental-service.example/android/appmember/open/getCustomer.json");
        requestParams.addBodyParameter("custid", memberCustid);
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {

                Log.i("区域信息", result);
                try {
                    JSONObject allObject = new JSONObject(result);
                    String status = allObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject object = allObject.optJSONObject("result");
                            JSONObject customer = object.optJSONObject("customer");

                            tv_district.setText(customer.optString("custname"));

                            break;
                        case "0":
                            if (allObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getCustomer();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = allObject.optString("msg");
                                Toast.makeText(VerifyStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }


    /**
     * 上传认证资料
     */
    private void setStudentIdPhoto() {
        // Checks, in order, the student number, the name, the district text, the photo path and
        // then firstid; the first failing check shows its toast and stops. The request is
        // multipart with custid, studentid and truename.
        studentId = et_student_id.getText().toString().trim();
        student_name = et_student_name.getText().toString().trim();

        if (studentId.equals("")) {
            Toast.makeText(this, "请输入学号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (student_name.equals("")) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        districtName = tv_district.getText().toString().trim();
        if (TextUtils.isEmpty(districtName)) {
            Toast.makeText(this, "请先选择区域", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(studentIdPath)) {
            Toast.makeText(this, "请添加自拍照", Toast.LENGTH_SHORT).show();
            return;
        }

        // A non-empty path is not enough: takePhoto sets studentIdPath when the camera opens, but
        // firstid stays 0 until the captured photo has been previewed.
        if(firstid == 0){
            Toast.makeText(this, "请添加自拍照", Toast.LENGTH_SHORT).show();
            return;
        }


        DialogUtil.showProgressDialog(this, "正在上传");

        RequestParams requestParams = new RequestParams("https://app.rental-service.example/android/appmember/member/saveStudentVerify.json");
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("custid", custid); //区域码
        requestParams.addBodyParameter("studentid", studentId);
        requestParams.addBodyParameter("truename", student_name);
        // The file is attached only for a new capture, so a resubmission that keeps the server's
        // saved photo sends the text fields only.
        if(isID == 1) {
            requestParams.addBodyParameter("memberphoto", new File(studentIdPath));
        }
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                // Closed before parsing so the dialog also goes away on malformed JSON.
                DialogUtil.dismissProgressDialog();
                Log.i("上传自拍", result);
                try {
                    JSONObject allObject = new JSONObject(result);
                    String status = allObject.optString("status");
                    switch (status) {
                        case "1":
                            handler.sendEmptyMessage(GET_CUSTOMER_INFO);

                            et_student_id.setEnabled(false);
                            et_student_name.setEnabled(false);

                            // Reset so a later save sends no file until a new capture.
                            isID = 0;
                            isCard = 0;


                            Toast.makeText(VerifyStudentActivity.this, "上传成功,请耐心等待!", Toast.LENGTH_SHORT).show();


                            // 跳回主界面
                            Intent intent = new Intent(VerifyStudentActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                            break;
                        case "0":
                            String msg = allObject.optString("msg");
                            Toast.makeText(VerifyStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 高德定位
     * @param location
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // A successful fix stores the city code and stops updates, so cityCode keeps the first
        // good value. A failure reloads the stored cityName from sp and leaves updates running.
        if(location!=null){
            if(location.getErrorCode()==0){
                cityCode = location.getCityCode();
                locationClient.stopLocation();
            }else {
                cityCode =sp.getString("cityName","");
                Log.e("jj","定位失败,"+location.getErrorCode()+": "+location.getErrorInfo());
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * every message runs on the UI thread. GET_STUDENT_ID_PHOTO hands the download to a new thread
     * because Android rejects network I/O on the main thread, and that thread posts SHOW_ID back
     * so the view is changed only here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_CUSTOMER_INFO:
                    getCustomerInfo();
                    break;
                case GET_STUDENT_ID_PHOTO:
                    new Thread(new Runnable() {//开启线程
                        @Override
                        public void run() {
                            studentIdBitmap = getPhoto(studentIdPath);//根据Url获得图片资源
                            handler.sendEmptyMessage(SHOW_ID);
                        }
                    }).start();
                    break;
                case SET_STUDENT_ID_PHOTO:
                    setStudentIdPhoto();
                    break;
                case TAKE_STUDENT_ID_PHOTO:
                    setStudentIdDialog();
                    break;
                case COMPRESS_STUDENT_ID_PHOTO:
                    // The captured file at studentIdPath goes through compressImage before the
                    // preview, and the upload later reads the same path.
                    FileUtil.compressImage(studentIdPath);
                    getStudentIdPhoto(studentIdPath);
                    break;
                case GET_DISTRICT_LIST:
                    getDistrictInfoByCity();
                    break;
                case SHOW_ID: //更新UI
                    // An empty path means there is no saved photo, so the image view is left as it
                    // is.
                    if(!studentIdPath.equals("")) {
                        BitmapDrawable drawable = new BitmapDrawable(studentIdBitmap);
                        iv_student_id_photo.setBackground(drawable);
                    }

                    break;
                case SET_STUDENT_CARD_PHOTO:
                    setStudentIdPhoto();
                    break;

                default:

                    break;
            }
        }
    };

}
