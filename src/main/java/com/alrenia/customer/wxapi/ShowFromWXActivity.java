/*
 * Shows a message handed over in its intent. The strings "showmsg_title" and "showmsg_message" go
 * to the two text views. The optional byte array "showmsg_thumb_data" is decoded into the photo
 * view.
 */
package com.alrenia.customer.wxapi;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;

/**
 * 显示微信传来的消息
 */
public class ShowFromWXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_from_wx);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("showmsg_title"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("showmsg_message"));
        byte[] thumb = getIntent().getByteArrayExtra("showmsg_thumb_data");
        // Without a thumbnail the photo view keeps whatever the layout gives it.
        if (thumb != null) {
            ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        }
    }
}
