/*
 * Robolectric tests drive the identity verification screens end to end. Each test logs a member
 * in, builds a screen through open, clicks views, and polls with TestSupport.idleUntil. It then
 * checks toasts, started screens, and the member record read back with member(n), where member(1)
 * is the record of the member who logs in as 13800000002. The helpers choose and leaveDistricts
 * work the list dialogs. manual runs the camera-upload flow shared by both manual screens, given
 * the number to type, the record field that gets the photo path and the verify flag to check.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.confirm;
import static com.alrenia.customer.TestSupport.member;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Identity verification: AllVerify, automatic (CardID, CardStudent) and manual (VerifyInfo, VerifyStudent). */
@RunWith(RobolectricTestRunner.class)
public class UserVerifyTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        // FileProvider keeps the folders it shares for the life of the process; each test here has new ones
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    static <T extends Activity> T open(Class<T> screen, String member, String token) {
        // Login comes before building the screen so the session exists when the activity starts
        // and loads its data.
        TestSupport.login(member, token);
        // setup() takes the activity through create, start and resume, so any requests it makes on
        // start have already been issued when open returns.
        T a = Robolectric.buildActivity(screen, new Intent().putExtra("priority", "0")).setup().get();
        TestSupport.simulateFix(30.2741, 120.1551);
        // Advancing 1000 ms after simulateFix lets work scheduled on start run before the caller
        // inspects the screen.
        TestSupport.advance(1000);
        return a;
    }

    /** Picks an item of the list dialog (district or photo choice) showing now. */
    static void choose(int which) {
        // The list may only appear after an asynchronous load, so this waits up to 10000 ms for
        // the latest dialog to be a showing AlertDialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for the same
        // position; which is passed as both position and id, so the dialog's item listener sees a
        // normal tap.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        // An always-true condition with a zero timeout just lets queued looper work run, so the
        // pick has taken effect when choose returns.
        TestSupport.idleUntil(() -> true, 0);
    }

    /** Opens the district list and leaves it without choosing. */
    static void leaveDistricts(Activity a) {
        a.findViewById(R.id.tv_choose_district).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        // Cancelling closes the list without a pick, so callers can check that the district shown
        // is still the one chosen or loaded earlier.
        ShadowDialog.getLatestDialog().cancel();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int resOf(Drawable d) {
        // Drawables can only be compared by the resource id they were created from, with 0
        // standing for no background, so they can be checked against R.mipmap ids.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void allVerifyShowsDoneAndOpensTheOthers() {
        AllVerifyActivity a = open(AllVerifyActivity.class, "13800000001", "tok-verified");
        // For the verified member, the automatic button switches to its pressed image once the
        // status loads, while the manual button keeps its normal image.
        TestSupport.idleUntil(() -> resOf(a.findViewById(R.id.auto_verify).getBackground()) == R.mipmap.img_auto_press, 10000);
        assertEquals(R.mipmap.img_people, resOf(a.findViewById(R.id.people_verify).getBackground()));
        a.findViewById(R.id.auto_verify).performClick();
        // Automatic verification is refused with a toast for an already verified member, and the
        // manual button still opens CardStudentActivity.
        assertEquals("您已认证！", toast());
        a.findViewById(R.id.people_verify).performClick();
        started(a, "CardStudentActivity");
    }

    @Test
    public void cardIdVerifiesWithChosenDistrict() {
        CardIDActivity a = open(CardIDActivity.class, "13800000002", "tok-new");
        a.findViewById(R.id.tv_choose_district).performClick();
        // Item 0 of the district list is the one the screen later shows as 西湖运营点.
        choose(0);
        leaveDistricts(a);
        assertEquals("西湖运营点", text(a, R.id.tv_district));
        type(a, R.id.et_card_name, "李四");
        type(a, R.id.et_card_id, "330100199505051111");
        a.findViewById(R.id.btn_confirm).performClick();
        // The screen finishes after a successful request, so isFinishing marks that the server
        // call has completed.
        TestSupport.idleUntil(a::isFinishing, 10000);
        assertEquals("身份认证成功!", toast());
        JsonObject m = member(1);
        assertEquals("1", m.get("verifystatus").getAsString());
        assertEquals("1", m.getAsJsonObject("verify").get("verifysociety").getAsString());
        assertEquals("1", m.getAsJsonObject("verify").get("custid").getAsString());
    }

    @Test
    public void cardStudentVerifiesInMembersDistrict() {
        CardStudentActivity a = open(CardStudentActivity.class, "13800000001", "tok-verified");
        // No district is picked here; the screen fills it from the member's record, and the test
        // waits for that before typing.
        TestSupport.idleUntil(() -> text(a, R.id.tv_district).equals("西湖运营点"), 10000);
        leaveDistricts(a);
        type(a, R.id.et_card_name, "张三");
        type(a, R.id.et_card_id, "2020123456");
        a.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idleUntil(a::isFinishing, 10000);
        assertEquals("1", member(0).getAsJsonObject("verify").get("verifystudent").getAsString());
        assertEquals("1", member(0).getAsJsonObject("verify").get("custid").getAsString());
    }

    @Test
    public void cardIdChecksInputAndOffersManualVerification() {
        CardIDActivity a = open(CardIDActivity.class, "13800000002", "tok-new");
        View ok = a.findViewById(R.id.btn_confirm);
        ok.performClick();
        // Each confirm with something missing gets its own toast, checked in the order name, ID
        // number, district.
        assertEquals("请输入姓名", toast());
        type(a, R.id.et_card_name, "李四");
        ok.performClick();
        assertEquals("请输入身份证", toast());
        type(a, R.id.et_card_id, "330100199001011234");
        ok.performClick();
        assertEquals("请先选择区域", toast());
        a.findViewById(R.id.tv_choose_district).performClick();
        // With district 1 and this number, confirming leads to a dialog instead of success;
        // accepting it opens VerifyInfoActivity, and verifysociety stays "0".
        choose(1);
        ok.performClick();
        confirm();
        started(a, "VerifyInfoActivity");
        assertEquals("0", member(1).getAsJsonObject("verify").get("verifysociety").getAsString());
    }

    @Test
    public void verifyInfoUploadsIdPhotoAndShowsItOnceVerified() throws Exception {
        // Runs the shared flow with the ID-photo field and the society flag.
        manual(VerifyInfoActivity.class, "330100199505051111", "memberidcardphotopath", "verifysociety");
    }

    @Test
    public void verifyStudentUploadsSelfieAndShowsItOnceVerified() throws Exception {
        manual(VerifyStudentActivity.class, "2020654321", "memberphotopath", "verifystudent");
    }

    /** Member 2 fills the form, takes the photo with the camera app, uploads; once approved sees the stored photo. */
    static void manual(Class<? extends Activity> screen, String number, String pathField, String flag) throws Exception {
        // Camera permission is granted first so tapping the photo can go straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity a = open(screen, "13800000002", "tok-new");
        // The district view becomes visible once the form has loaded; typing earlier could be
        // overwritten.
        TestSupport.idleUntil(() -> a.findViewById(R.id.tv_choose_district).getVisibility() == View.VISIBLE, 10000);
        type(a, R.id.et_student_id, number);
        type(a, R.id.et_student_name, "李四");
        a.findViewById(R.id.tv_choose_district).performClick();
        choose(0);
        leaveDistricts(a);
        a.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(() -> toast() != null, 5000);
        // Saving before any photo is added is refused with a toast that starts 请添加.
        assertTrue(toast().startsWith("请添加"));

        a.findViewById(R.id.iv_student_id_photo).performClick();
        // Item 0 of the photo choice list starts the camera capture for a result.
        choose(0);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes through the content Uri it was granted
        assertEquals("content", out.getScheme());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test plays the camera app: it writes a 40 by 30 PNG through the content Uri, then
        // delivers RESULT_OK so the screen reads the file back.
        try (OutputStream f = a.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> true, 0);
        a.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(a::isFinishing, 10000);
        assertEquals("上传成功,请耐心等待!", toast());
        started(a, "MainActivity");
        JsonObject v = member(1).getAsJsonObject("verify");
        // After upload the flag is "3", custid is "1" and the path field holds a URL under the
        // files location; the screen finishes and returns to MainActivity.
        assertEquals("3", v.get(flag).getAsString());
        assertEquals("1", v.get("custid").getAsString());
        assertTrue(v.get(pathField).getAsString().startsWith("https://app.example/files/"));

        // Approval is simulated by writing "1" into verifystatus and the flag; the values are JSON
        // text, hence the inner quotes.
        TestSupport.set("members.1.verifystatus", "\"1\"");
        TestSupport.set("members.1.verify." + flag, "\"1\"");
        // Reopened for the same member, the screen shows the stored photo as a BitmapDrawable
        // background, hides save and disables the name field.
        Activity b = open(screen, "13800000002", "tok-new");
        ImageView photo = b.findViewById(R.id.iv_student_id_photo);
        TestSupport.idleUntil(() -> photo.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getBackground()).getBitmap() != null, 10000);
        assertEquals(View.GONE, b.findViewById(R.id.btn_save).getVisibility());
        assertEquals("李四", text(b, R.id.et_student_name));
        assertFalse(b.findViewById(R.id.et_student_name).isEnabled());
    }
}
