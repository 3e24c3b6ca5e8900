// Stand-in for the Qiyu customer-service SDK (not served by any registry): the service screen that
// Unicorn.openServiceActivity's Intent (action com.qiyukf.unicorn.SERVICE) opens, declared in the app's manifest
// as the SDK's own manifest would be merged. It shows the service title and the user id. No messaging.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceSessionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        page.addView(title);
        TextView user = new TextView(this);
        user.setId(android.R.id.summary);
        user.setText(getIntent().getStringExtra("userId"));
        page.addView(user);
        setContentView(page);
    }
}
