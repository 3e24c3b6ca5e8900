package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The small pages, the push receiver and the IM customisations. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
    }

    /** A real PNG file (the placeholder art). */
    static String picture() throws Exception {
        File f = File.createTempFile("pic", ".png");
        Files.copy(Paths.get("src/main/res/drawable/placeholder.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f.getAbsolutePath();
    }

    @Test
    public void guideOpensAppAndBikeIntroductions() {
        GuideActivity g = start(GuideActivity.class, null);
        g.findViewById(R.id.show_use_app).performClick();
        ShowIntudenceActivity app = start(ShowIntudenceActivity.class, shadowOf(g).getNextStartedActivity());
        assertEquals("APP使用步骤", text(app, R.id.tv_toolbar));
        assertEquals("http://app.example/static/introduce/app.html", url(app, R.id.join_web));
        g.findViewById(R.id.show_use_car).performClick();
        ShowIntudenceActivity bike = start(ShowIntudenceActivity.class, shadowOf(g).getNextStartedActivity());
        assertEquals("http://app.example/static/introduce/bike.html", url(bike, R.id.join_web));
    }

    @Test
    public void joinShowsCooperationPageAndBackLeavesIt() {
        JoinActivity j = start(JoinActivity.class, null);
        assertEquals("http://www.service.example/cooperation.html", url(j, R.id.join_web));
        j.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(j.isFinishing());
    }

    @Test
    public void shareInviteShoppingAndRepairScreens() {
        ShareActivity s = start(ShareActivity.class, null);
        assertEquals("版本号\t1.0", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("邀请好友", text(start(InviteActivity.class, null), R.id.tv_toolbar));
        ShoppingActivity shop = start(ShoppingActivity.class, null);
        Intent browser = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://k.weidian.com/5e8zLLH8", browser.getDataString());
        assertTrue(shop.isFinishing());
        RepairActivity r = start(RepairActivity.class, null);
        Button tv1 = r.findViewById(R.id.tv1);
        tv1.performClick();
        assertEquals(r.getResources().getColor(R.color.colorAccent), ((ColorDrawable) tv1.getBackground()).getColor());
        tv1.performClick();
        assertEquals(r.getResources().getColor(R.color.divider), ((ColorDrawable) tv1.getBackground()).getColor());
    }

    @Test
    public void imageByUrlIsShown() throws Exception {
        Intent i = new Intent().putExtra("isLocal", "2").putExtra("url", "file://" + picture());
        ImageView photo = start(ImageActivity.class, i).findViewById(R.id.iv_photo);
        TestSupport.idleUntil(() -> photo.getDrawable() != null, 10000);
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static boolean green(int c) {
        return Color.green(c) > 200 && Color.red(c) < 80 && Color.blue(c) < 80;
    }

    /** Drags the grey picture 10,5 aside, switches to drawing, draws a line across it and saves it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void processMovesAndDrawsAndSavesTheDrawing() throws Exception {
        ProcessActivity p = start(ProcessActivity.class, new Intent().putExtra("path", picture()));
        ImageView image = p.findViewById(R.id.imageView1);
        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        touch(image, MotionEvent.ACTION_MOVE, 10, 5);
        touch(image, MotionEvent.ACTION_UP, 10, 5);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(10f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(5f, m[Matrix.MTRANS_Y], 0.01f);
        p.findViewById(R.id.textView1).performClick();
        touch(image, MotionEvent.ACTION_DOWN, 12, 20);
        touch(image, MotionEvent.ACTION_MOVE, 40, 20);
        touch(image, MotionEvent.ACTION_UP, 40, 20);
        // the line runs through the picture's own 16,15, shown and saved
        assertTrue(green(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(16, 15)));
        p.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(p).getResultIntent().getStringExtra("pathProcess"));
        assertTrue(green(saved.getPixel(16, 15)));
        assertFalse(green(saved.getPixel(16, 5)));
    }

    static void push(String verifystatus) {
        Intent i = new Intent().putExtra("action", 10001)
                .putExtra("payload", ("{\"msg\":\"认证结果\",\"verifystatus\":\"" + verifystatus + "\"}").getBytes());
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("认证结果", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(100);
    }

    @Test
    public void pushNotifiesAndItsNoticeOpensWalletOrVerify() {
        Context app = RuntimeEnvironment.getApplication();
        MessageActivity current = start(MessageActivity.class, null);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MessageActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push("VERIFIED");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("认证结果", shadowOf(n).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(MyWalletActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
        push("REJETED");
        assertEquals(AllVerifyActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }
}
