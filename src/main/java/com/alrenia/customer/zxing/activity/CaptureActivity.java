/*
 * Ties the camera to the activity lifecycle. onResume opens the camera, asking for permission
 * first if needed, and onPause releases it. The preview starts only when both the camera and the
 * surface holder exist, whichever arrives last calls startPreview. Each frame goes to
 * onPreviewFrame for a QR decode attempt, and the first success closes the camera, sets the result
 * and finishes.
 */
package com.alrenia.customer.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrenia.customer.R;
import com.alrenia.customer.main.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner: shows the camera preview, decodes its frames (NV21) with zxing and hands the first decoded
 * text back to the caller as String extra "result" with RESULT_OK. Extra "whichActivity" = "carproblem"
 * (a scan for a problem report) only changes the title.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code passed with the camera permission prompt.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * The preview size is read once in openCamera and used to interpret every frame buffer.
     */
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        boolean carProblem = "carproblem".equals(getIntent().getStringExtra("whichActivity"));
        initToolbar(true, "", carProblem ? "扫码报修" : "扫码用车");
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If permission is missing the system prompt is shown, and its answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!isFinishing()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from an interrupted prompt, counts as a refusal and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    /** The open camera (null while paused); its preview callback is this activity. */
    public Camera getCamera() {
        return camera;
    }

    private void openCamera() {
        // Returns early if the camera is already open, since both onResume and the permission
        // result can reach here and a second Camera.open would throw.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws
            // RuntimeException when the camera is busy or not permitted; both cases end up in the
            // branch below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Rotates only what is displayed; the buffers passed to onPreviewFrame keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        // Frames arrive on the main thread's looper, because open was called from the main thread.
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Returns until both parts exist, so whichever of openCamera and surfaceCreated runs
        // second starts the preview.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // null marks the camera as closed; openCamera, startPreview and onPreviewFrame all
            // check for it.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so startPreview waits for a new surface.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A null camera means it has been closed, so late frames are dropped.
        if (camera == null || data == null) {
            return;
        }
        // Reads the first width*height bytes of the NV21 buffer, which are the Y plane, so a
        // 1280x720 frame uses 921600 bytes; false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Closing before finishing stops further frames, so only one result is ever set.
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // In finally, the reader is reset after both successful and failed decodes.
            reader.reset();
        }
    }
}
