// Stand-in for the Alibaba OpenIM SDK (not served by any registry): the chat screen that the kit's chat Intent
// (action com.alibaba.mobileim.CHATTING) opens, declared in the app's manifest as the SDK's own manifest would
// be merged. It shows whom the user talks to (the contact, with the head image the app's chatting-page advice
// gives) and the user's IM id. No messaging.
package com.alibaba.mobileim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChattingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        ImageView head = new ImageView(this);
        head.setId(android.R.id.icon);
        head.setImageResource(intent.getIntExtra("headImageResId", 0));
        page.addView(head);
        TextView contact = new TextView(this);
        contact.setId(android.R.id.title);
        contact.setText(intent.getStringExtra("contactId"));
        page.addView(contact);
        TextView user = new TextView(this);
        user.setId(android.R.id.summary);
        user.setText(intent.getStringExtra("userId"));
        page.addView(user);
        setContentView(page);
    }
}
