/*
 * Shows an about screen with a titled toolbar and a version label built from the app's version
 * name with a "V" prefix.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.util.AppUtil;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initToolbar(true, "", "关于我们");
        TextView tvVersion = findViewById(R.id.tv_version);

        String version = AppUtil.getVersionName(this);
        // For example, a version name of 2.3.1 is shown as V2.3.1.
        tvVersion.setText("V" + version);
    }

}
