/*
 * Runs the manual verification screen: on start it loads the member's record, fills the student
 * number and name fields, shows the stored card photo and looks up the member's current district.
 * The user can pick a district from a server list keyed by the located city code, take a new card
 * photo with the camera, and submit everything as one multipart request. Every button press and
 * network step goes through the main-thread handler as a message code, which calls the matching
 * method. The methods share studentCardPath, custid, isCard and firstcard, so which messages ran
 * earlier decides what a submit sends.
 */
package com.alrenia.customer.main;

import android.Manifest;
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
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Uses inherited helpers it does not declare here: initAmap, doHttp, quickLogin, showLoginNotice,
 * locationClient, sp and isGpsOpen.
 */
public class VerifyInfoActivity extends LocationBaseActivity {


	/**
	 * Request code for the CAMERA permission prompt; onRequestPermissionsResult only acts on this
	 * code.
	 */
	private static final int PERMISSIONS_REQUEST_CODE =8;
	private String studentId = "";
	private String student_name = "";
	private String priority = " ";
	/**
	 * Holds either the local file path from FileUtil.takePhoto or a full http URL built from the
	 * stored server path; submit and SHOW_CARD both test it for empty.
	 */
	private String studentCardPath = "";
	/**
	 * Empty until onLocationChanged delivers a code or the saved fallback, and sent as-is as
	 * citycode when listing districts.
	 */
	private String cityCode = "";
	private double depositMoney = 0.00;//花费押金
	private String districtName = "";
	/**
	 * Sized to distList when the list arrives and filled in districtListDialog, so index i in both
	 * always names the same district.
	 */
	private String[] districtArray;
	private ArrayList<JSONObject> distList = new ArrayList<>();
	private EditText et_student_id;
	private EditText et_student_name;
	private TextView tv_choose_district;
	private TextView tv_district;
	private ImageView iv_student_card_photo;
	private Button btn_save;
	int isID = 0;
	/**
	 * Set to 1 only after the camera returns RESULT_OK; the submit attaches the photo file only
	 * while it is 1, and a successful submit resets it to 0.
	 */
	int isCard = 0;
	int firstid = 0;
	/**
	 * Becomes 1 once a card photo exists, either loaded from the server record or bound after
	 * capture; submit refuses while it is 0.
	 */
	int firstcard = 0;
	/**
	 * True when the stored photo path starts with "http", false when it needs the base host
	 * prefixed.
	 */
	boolean isHttp = false;
	/**
	 * Passed to FileUtil.takePhoto as the camera request code and matched in onActivityResult.
	 */
	private final int REQUEST_STUDENT_CARD_PHOTO =9901;
	private final int GET_STUDENT_CARD_PHOTO =9903;
	private final int GET_CUSTOMER_INFO = 1; //获取个人信息
	private final int GET_STUDENT_ID_PHOTO = 2; //获取学生证照片
	private final int SET_STUDENT_ID_PHOTO = 3; //上传信息
	private final int SET_STUDENT_CARD_PHOTO = 9;
	private final int COMPRESS_STUDENT_ID_PHOTO = 5; //压缩照片
	private final int COMPRESS_STUDENT_CARD_PHOTO = 8; //压缩照片
	private final int GET_DISTRICT_LIST = 6; //获取区域信息列表
	private final int TAKE_STUDENT_CARD_PHOTO = 7;
	/**
	 * Posted by the download thread so the decoded bitmap is shown on the main thread.
	 */
	private final int SHOW_CARD = 9909;
	/**
	 * Sent as custid on submit; starts as the member's own custid and is replaced by the custid of
	 * the district the user picks.
	 */
	String custid;
	/**
	 * Used only by getCustomer to show the name of the member's current district.
	 */
	String memberCustid;
	String verifysociety;
	String savedStudentId;
	String studentName;
	String studentIdString;
	String studentCardString;
	Bitmap studentCardBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before initListener so the views exist when listeners attach, and
		// GET_CUSTOMER_INFO is posted last so its callbacks find every view bound.
		super.onCreate(savedInstanceState);
		initAmap();
		setContentView(R.layout.activity_verify_info);
		initView();
		initData();
		initListener();
		if (!isGpsOpen(this)){
			Toast.makeText(this, "请打开GPS定位,否则可能获取不到区域！", Toast.LENGTH_LONG).show();
		}
		handler.sendEmptyMessage(GET_CUSTOMER_INFO);
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){// 当startActivity调用结束后会执行的方法
		// Only a successful return for REQUEST_STUDENT_CARD_PHOTO is handled; a cancelled capture
		// leaves isCard and the shown photo unchanged.
		super.onActivityResult(requestCode,resultCode,data);
		// 相机返回成功
		if(resultCode == RESULT_OK){
			switch (requestCode){
				case REQUEST_STUDENT_CARD_PHOTO:
					isCard = 1;
					// studentCardPath was recorded when the camera was launched, so the compress
					// step works on that same file.
					handler.sendEmptyMessage(COMPRESS_STUDENT_CARD_PHOTO);
					break;
			}
		}
	}
	private void initView(){
		// May be null from the intent; getCustomerInfo overwrites it with the server's
		// verifystatus before it is compared.
		priority = getIntent().getStringExtra("priority");
		initToolbar(true,"","人工认证");
		et_student_id = findViewById(R.id.et_student_id);
		et_student_name = findViewById(R.id.et_student_name);
		tv_choose_district = findViewById(R.id.tv_choose_district);
		tv_district = findViewById(R.id.tv_district);
		iv_student_card_photo = findViewById(R.id.iv_student_id_photo);
		// The photo stays untappable until getCustomerInfo finds the member is not yet verified.
		iv_student_card_photo.setEnabled(false);
		iv_student_card_photo.setClickable(false);
		btn_save = findViewById(R.id.btn_save);
	}

	private void initListener(){
		/**
		 * 点击学生证照片的回调
		 */
		iv_student_card_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(TAKE_STUDENT_CARD_PHOTO);
			}
		});
		/**
		 * 保存信息的回调
		 */
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(SET_STUDENT_CARD_PHOTO);
			}
		});
		/**
		 * 选择区域的回调
		 */
		tv_choose_district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(GET_DISTRICT_LIST);
			}
		});
	}
	/**
	 * 点击选择照片对话框
	 * */
	private void setStudentCardDialog(){
		// Offers a single "take photo" option; on API 23 and up without CAMERA permission it only
		// requests it, and the capture then starts from onRequestPermissionsResult once granted.
		AlertDialog.Builder dialog = new AlertDialog.Builder(VerifyInfoActivity.this);
		dialog.setTitle("选择操作");
		String[] optionsArray = {"拍摄照片"};
		dialog.setItems(optionsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case 0:
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
							if (ContextCompat.checkSelfPermission(VerifyInfoActivity.this,
									Manifest.permission.CAMERA)
									!= PackageManager.PERMISSION_GRANTED) {
								//申请权限
								ActivityCompat.requestPermissions(VerifyInfoActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
								return;
							} else {
								studentCardPath= FileUtil.takePhoto(VerifyInfoActivity.this,REQUEST_STUDENT_CARD_PHOTO);
							}
						} else {
							studentCardPath= FileUtil.takePhoto(VerifyInfoActivity.this,REQUEST_STUDENT_CARD_PHOTO);
						}
						break;
				}
			}
		});
		dialog.show();
	}

	//权限回调的方法
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera request code is handled here; a grant starts the capture, a denial shows
		// a toast, and any other code goes to the superclass.
		if (requestCode == PERMISSIONS_REQUEST_CODE) {
			//如果授权成功跳转相机，可以添加拍照代码
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				studentCardPath= FileUtil.takePhoto(this,REQUEST_STUDENT_CARD_PHOTO);
			} else {
				Toast.makeText(this, "相机权限禁用了。请务必开启相机权", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	private void initData() {
	}
	/**
	 * Blocking download and decode of the image at imageUrl; the handler runs it on a new thread.
	 * Any exception is printed and the method returns null.
	 */
	public Bitmap getPhoto(String imageUrl) {
		Bitmap bitmap=null;
		URL url;
		InputStream is;
		BufferedInputStream bis;
		try {
			url = new URL(imageUrl);//生成URL对象;
			URLConnection conn=url.openConnection();
			int contentLength=((HttpURLConnection) conn).getContentLength();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is,contentLength);//InputStream为参数的构造函数;
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 根据URL重新获取学生证图片*/
	private void getStudentCardPhoto(String imageUrl){
		// Memory cache is off, so binding the same local path again after a retake decodes the
		// file anew instead of reusing a cached bitmap.
		ImageOptions options = new ImageOptions.Builder().
				setPlaceholderScaleType(ImageView.ScaleType.MATRIX).
				setIgnoreGif(false).setUseMemCache(false).
				setImageScaleType(ImageView.ScaleType.FIT_XY).build();
		firstcard=1;
		x.image().bind(iv_student_card_photo, imageUrl,options);
	}
	/**
	 * 获取所有区域列表 *
	 */
	private void getDistrictInfoByCity(){
		// Posts the city code and dismisses the progress dialog before parsing. Status "1" builds
		// the list and opens the picker, errorcode "50001" re-logs in and reruns this whole
		// method, and any other status "0" shows the server's msg.
		if(!NetUtil.hasNet(this)){
			Toast.makeText(this,"请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams("https://app.service.example/android/appmember/open/queryCustomer.json");
		params.addBodyParameter("citycode",cityCode);
		DialogUtil.showProgressDialog(this,"正在获取区域信息");
		doHttp(params,new NetUtil.CallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("客服信息",response);
				DialogUtil.dismissProgressDialog();
				try{
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					switch (status){
						case "1":
							JSONObject result = jsonObject.optJSONObject("result");
							JSONArray jsonArray =result.getJSONArray("customers");
							// Each element of customers becomes one picker row, e.g. three entries
							// give a three-item dialog.
							distList = FormatUtil.jsonArrayToArrayListJSONObject(jsonArray);
							districtArray = new String[distList.size()];
							districtListDialog(distList);
							break;
						case "0":
							if (jsonObject.optString("errorcode").equals("50001")) {
								//登录失效，重新登录后再获取
								quickLogin(new QuickLoadCallBack() {
									@Override
									public void onQuickLoginResult(Boolean success) {
										if (success) {
											getDistrictInfoByCity();
										} else {
											showLoginNotice();
										}
									}
								});
							} else {
								String msg = jsonObject.optString("msg");
								Toast.makeText(VerifyInfoActivity.this,msg, Toast.LENGTH_SHORT).show();
							}
							break;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 根据custid获取区域*/
	private void getCustomer(){
		// Looks up the district for memberCustid and writes its custname into tv_district without
		// a progress dialog; it uses the same retry-on-50001 pattern.
		if(!NetUtil.hasNet(this)){
			Toast.makeText(this,"请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams("https://app.service.example/android/appmember/open/getCustomer.json");
		params.addBodyParameter("custid",memberCustid);
		doHttp(params,new NetUtil.CallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("区域信息",response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					switch (status){
						case "1":
							JSONObject result = jsonObject.optJSONObject("result");
							JSONObject customer = result.optJSONObject("customer");
							tv_district.setText(customer.optString("custname"));
							break;
						case "0":
							if (jsonObject.optString("errorcode").equals("50001")) {
								//登录失效，重新登录后再获取
								quickLogin(new QuickLoadCallBack() {
									@Override
									public void onQuickLoginResult(Boolean success) {
										if (success) {
											getCustomer();
										} else {
											showLoginNotice();
										}
									}
								});
							} else {
								String msg = jsonObject.optString("msg");
								Toast.makeText(VerifyInfoActivity.this,msg, Toast.LENGTH_SHORT).show();
							}
							break;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 选择区域的对话框
	 */
	private void districtListDialog(final ArrayList<JSONObject> districtList){
		// Picking row which sets the label from districtArray[which] and custid from the same
		// index of districtList; e.g. which 2 takes the third district's name and custid.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择区域");
		for(int i=0;i<districtList.size();i++){
			districtArray[i] = districtList.get(i).optString("custname");
		}
				dialog.setItems(districtArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_district.setText(districtArray[which]);
						custid = districtList.get(which).optString("custid");
					}
				});
				dialog.show();
	}
	/**
	 * 获取用户信息
	 */
	private void getCustomerInfo(){
		// Reads member, account and verify from the result; verify may be absent, in which case
		// the saved id, name and photo fields keep their previous values.
		RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/getMemberInfo.json");
		doHttp(params, new NetUtil.CallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("用户信息",response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					switch (status){
						case "1":
							JSONObject result = jsonObject.optJSONObject("result");
							JSONObject member = result.optJSONObject("member");
							JSONObject account = result.optJSONObject("account");
							JSONObject verify = result.optJSONObject("verify");
							priority = member.optString("verifystatus");
							custid = member.optString("custid");
							memberCustid = member.optString("custid");
							// The district lookup runs only when the member already has a custid.
							if(!memberCustid.equals("")){
								getCustomer();
							}
							if (verify != null){
								verifysociety = verify.optString("verifysociety");
								savedStudentId = verify.optString("studentid");
								studentName = verify.optString("truename");
								studentIdString = verify.optString("idcardphotopath");
								studentCardString = verify.optString("memberidcardphotopath");
								if(!studentCardString.equals("")){
									if (studentCardString.length() > 4) {
										if (studentCardString.substring(0, 4).equals("http")) {
											isHttp = true;
										} else {
											isHttp = false;
										}
									}
								}
							}
							// JSONObject.optDouble returns NaN when deposit is missing.
							depositMoney = account.optDouble("deposit");
							// Verified member: fields are filled and locked, the save button is
							// hidden and the stored photo is downloaded for display only.
							if(priority.equals("1")&& "1".equals(verifysociety)){
								et_student_id.setText(savedStudentId);
								et_student_id.setEnabled(false);
								et_student_name.setText(studentName);
								et_student_name.setEnabled(false);
								btn_save.setVisibility(View.GONE);
								iv_student_card_photo.setEnabled(false);
								iv_student_card_photo.setClickable(false);
								if (isHttp){
									studentCardPath = studentCardString;
								}else {
									studentCardPath = "https://app.service.example/" + studentCardString;
								}
								handler.sendEmptyMessage(GET_STUDENT_CARD_PHOTO);

							}else {
								// Not yet verified: fields and photo become editable and district
								// choice is shown.
								et_student_id.setEnabled(true);
								et_student_id.setText(savedStudentId);
								et_student_name.setText(studentName);
								et_student_name.setEnabled(true);
								iv_student_card_photo.setEnabled(true);
								iv_student_card_photo.setClickable(true);
								tv_choose_district.setVisibility(View.VISIBLE);
								if(studentCardString != null && !studentCardString.equals("")){
									if (isHttp){
										studentCardPath = studentCardString;
									}else {
										studentCardPath = "https://app.service.example/" + studentCardString;
									}
									// Counts the server's existing photo as present, so a submit
									// can pass without a new capture; no file part is then sent
									// because isCard stays 0.
									firstcard=1;
								}
								handler.sendEmptyMessage(GET_STUDENT_CARD_PHOTO);
							}
							break;
						case "0":
							if (jsonObject.optString("errorcode").equals("50001")) {
								//登录失效，重新登录后再获取
								quickLogin(new QuickLoadCallBack() {
									@Override
									public void onQuickLoginResult(Boolean success) {
										if (success) {
											getCustomerInfo();
										} else {
											showLoginNotice();
										}
									}
								});
							} else {
								String msg = jsonObject.optString("msg");
								Toast.makeText(VerifyInfoActivity.this,msg, Toast.LENGTH_SHORT).show();
							}
							break;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 *  提交学信网照片到服务器 *
	 */
	private void setStudentIdPhoto(){
		// Checks run in order: student number, name, district label, photo path, then firstcard;
		// the first empty one shows a toast and stops the submit.
		studentId = et_student_id.getText().toString().trim();
		student_name = et_student_name.getText().toString().trim();
		if(studentId.equals("")){
			Toast.makeText(this,"请输入学号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(student_name.equals("")){
			Toast.makeText(this,"请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		districtName = tv_district.getText().toString().trim();
		if(TextUtils.isEmpty(districtName)){
			Toast.makeText(this,"请先选择区域", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(studentCardPath)){
			Toast.makeText(this,"请添加证件照", Toast.LENGTH_SHORT).show();
			return;
		}

		if(firstcard==0){
			Toast.makeText(this,"请添加证件照", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtil.showProgressDialog(this,"正在上传");
		RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/saveSocietyVerify.json");

		//操作
		params.setMultipart(true);
		//客户编号
		params.addBodyParameter("custid",custid);
		//学号
		params.addBodyParameter("studentid",studentId);
		//真实姓名
		params.addBodyParameter("truename",student_name);
		//学生证学信网验证照
		if(isCard==1){
			// The file is attached only when a photo was taken in this session.
			params.addBodyParameter("memberidcardphoto",new File(studentCardPath));
		}

		doHttp(params,new NetUtil.CallBack() {

			@Override
			public void onResponse(String response) {
				DialogUtil.dismissProgressDialog();
				Log.i("上传自拍",response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					switch (status){
						case "1":
							// On success the record is reloaded, the fields are locked, both flags
							// are reset, and the screen is replaced by MainActivity.
							handler.sendEmptyMessage(GET_CUSTOMER_INFO);
							et_student_id.setEnabled(false);
							et_student_name.setEnabled(false);
							isID=0;
							isCard=0;
							Toast.makeText(VerifyInfoActivity.this,"上传成功,请耐心等待!", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(VerifyInfoActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
							break;
						case "0":
							String msg = jsonObject.optString("msg");
							Toast.makeText(VerifyInfoActivity.this,msg, Toast.LENGTH_SHORT).show();

							break;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			
		});
	}
	/**
	 * Built as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread; both save codes lead to the same submit.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case GET_CUSTOMER_INFO:
					getCustomerInfo();
					break;
				case SET_STUDENT_ID_PHOTO:
					setStudentIdPhoto();
					break;
				case SET_STUDENT_CARD_PHOTO:
					setStudentIdPhoto();
					break;
				case COMPRESS_STUDENT_CARD_PHOTO:
					// Compresses the captured file in place, then binds that local path to the
					// photo view.
					FileUtil.compressImage(studentCardPath);
					getStudentCardPhoto(studentCardPath);
					break;
				case GET_DISTRICT_LIST:
					getDistrictInfoByCity();
					break;
				case TAKE_STUDENT_CARD_PHOTO:
					setStudentCardDialog();
					break;
				case GET_STUDENT_CARD_PHOTO:

					//根据URL重新获取证件照
					new Thread(new Runnable() {
						@Override
						public void run() {
							studentCardBitmap = getPhoto(studentCardPath);
							handler.sendEmptyMessage(SHOW_CARD);
						}
					}).start();
					break;
				case SHOW_CARD:
					// An empty path skips the update, leaving the view's current background.
					if (!studentCardPath.equals("")) {
						BitmapDrawable bitmapDrawable = new BitmapDrawable(studentCardBitmap);
						iv_student_card_photo.setBackground(bitmapDrawable);
					}
					break;
			}
		}
	};

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 takes the located city code and stops further updates. Any failure falls
		// back to the saved "cityName" preference and leaves location running, so a later success
		// can replace it.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				cityCode = amapLocation.getCityCode();
				locationClient.stopLocation();
			} else {
				cityCode = sp.getString("cityName", "");
				//定位失败
				Log.e("jj", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
			}
		}
	}
}
