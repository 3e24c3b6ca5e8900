/*
 * Full-screen splash screen. It initializes the push SDK, asks to switch on Bluetooth when the
 * device has an adapter, shows the app version and runs AppConfigInitializer. After 2.5 seconds it
 * opens MainActivity and finishes itself, so Back does not return to it.
 */
package com.alrenia.customer.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.alrenia.customer.R;
import com.alrenia.customer.util.AppConfigInitializer;
import com.alrenia.customer.util.AppUtil;

public class WelcomeActivity extends BaseActivity {
    protected BluetoothManager mBluetoothManager;
    protected BluetoothAdapter mBluetoothAdapter;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示

        setContentView(R.layout.activity_welcome);

        //初始化个推SDK
        PushManager.getInstance().initialize(this.getApplicationContext());

        //初始化蓝牙
        initBluetooth();

        AppConfigInitializer.initialize(getApplicationContext());

        // The Handler is created on the main thread, so the delayed launch runs there after 2500
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //延时后自动跳到主界面
                Intent intent=new Intent(WelcomeActivity.this.getApplicationContext(),MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2500);

    }

    protected void initBluetooth() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Devices without Bluetooth give a null adapter, and then the enable request is skipped.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
        }
        // The version label is filled here, which works because this runs after setContentView.
        tv_version = findViewById(R.id.tv_version);
        tv_version.setText("版本号:" + AppUtil.getVersionName(getApplicationContext()));
    }
}
