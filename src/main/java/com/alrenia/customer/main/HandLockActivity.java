/*
 * Lets the user type a vehicle number by hand to unlock it. When the field is not empty, the
 * number goes to RentCarActivity under the "licence_plate" key and this screen closes. When it is
 * empty, a short message asks for the number instead.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrenia.customer.R;
import com.alrenia.customer.util.Toast;

public class HandLockActivity extends BaseActivity {
    private EditText hand_edit;
    private Button hand_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_lock);
        initView();
        initData();
        // Runs after initView, since the listener uses hand_ok and hand_edit, which are assigned
        // there.
        initListener();
    }

    private void initView() {
        initToolbar(true,"","手动开锁");
        hand_edit = findViewById(R.id.hand_edit);
        hand_ok = findViewById(R.id.hand_ok);
        // These steps put the cursor in the number field as soon as the screen opens.
        hand_edit.setFocusable(true);
        hand_edit.setFocusableInTouchMode(true);
        hand_edit.requestFocus();
    }

    private void initListener() {
        hand_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String licencePlate = hand_edit.getText().toString();
                // Only an exactly empty string is rejected; input of spaces alone is not trimmed
                // and is passed on as is.
                if (licencePlate.equals("")){
                    Toast.makeText(HandLockActivity.this, "请先输入电动车编号", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(HandLockActivity.this,RentCarActivity.class);
                    intent.putExtra("licence_plate",licencePlate);//传递车牌号
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so pressing back in
                    // RentCarActivity skips it.
                    finish();
                }
            }
        });
    }

    private void initData() {

    }
}
