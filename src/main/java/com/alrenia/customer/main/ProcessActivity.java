/*
 * Shows an image whose file path arrives in the launching intent, and lets the user either pan and
 * pinch-zoom it or draw freehand lines on it. onCreate wires a label that toggles between the two
 * touch modes. Its touch listener either edits the shared matrix (mode 1) or maps touches through
 * that matrix's inverse into bitmap coordinates and strokes segments onto overlayCanvas (mode 2).
 * loadImage decodes the file, downsampled for large images, paints it onto overlayBitmap, which
 * the view displays, and arms the OK button. That button saves editedBitmap through ImageSaver,
 * asks the media scanner to index the returned Uri and hands the saved path back to the caller.
 */
package com.alrenia.customer.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.util.ImageSaver;

public class ProcessActivity extends Activity {
    private ImageView imageView;
    private float startSpacing;
    /**
     * View transform shared by both modes: mode 1 rewrites it on every gesture event, and mode 2
     * inverts it so touches land on the right bitmap pixels.
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a gesture starts; each move rebuilds matrix from it, so the translation
     * or scale is the total since the start rather than compounding per event.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private int mode = 0;
    ImageSaver imageSaver = null;
    /**
     * Gesture state for mode 1: 0 idle, 1 one-finger drag, 2 two-finger pinch.
     */
    private int touchState = 0;
    private Bitmap sourceBitmap, editedBitmap;
    private TextView textView;
    private Bitmap overlayBitmap;
    private Button okButton;
    private Canvas overlayCanvas;
    private Paint paint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_process);
        textView = findViewById(R.id.textView1);
        imageView = findViewById(R.id.imageView1);
        okButton = findViewById(R.id.ok);
        //点击文字切换模式:1移动/缩放,2画线
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = mode == 1 ? 2 : 1;
                textView.setText(mode == 1 ? "移动/缩放(点此切换为画线)" : "画线(点此切换为移动/缩放)");
            }
        });
        // Running the listener once moves mode from its initial 0 to 1 and sets the label, so the
        // screen opens in move/zoom.
        textView.performClick();
        // Must run before any touch, because mode 2 draws with overlayCanvas and paint, which are
        // created only inside loadImage.
        loadImage(getIntent().getStringExtra("path"));
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // Last point of the current stroke in bitmap coordinates; each MOVE draws from here to
            // the new point and then advances it, so a stroke is a chain of short segments.
            float startX=0,startY=0,endX=0,endY=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result=false;
                ImageView view=(ImageView)v;
                if(mode==1){
                    // Masking strips the pointer-index bits, so a second finger's POINTER_DOWN and
                    // POINTER_UP match their cases.
                    switch(event.getAction()&MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            savedMatrix.set(matrix);
                            startPoint.set(event.getX(), event.getY());
                            touchState = 1;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if(touchState== 1){
                                matrix.set(savedMatrix);
                                // Example: down at (100,200), now at (130,180), translates the
                                // snapshot by (30,-20).
                                matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            }
                            else if (touchState== 2) {
                                float endSpacing = spacing(event);
                                // Fingers closer than 10 px are ignored, because a tiny distance
                                // would give extreme ratios. Example: startSpacing 200 and
                                // endSpacing 300 give a 1.5x scale about the midpoint.
                                if (endSpacing > 10f) {
                                    matrix.set(savedMatrix);
                                    float scale = endSpacing / startSpacing;
                                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        // Lifting any finger ends the gesture; moves of the remaining finger do
                        // nothing until a fresh ACTION_DOWN.
                        case MotionEvent.ACTION_POINTER_UP:
                            touchState= 0;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            startSpacing = spacing(event);
                            // If the fingers start within 10 px, touchState stays 1, so the
                            // one-finger drag carries on.
                            if (startSpacing > 10f) {
                                savedMatrix.set(matrix);
                                computeMidPoint(midPoint, event);
                                touchState= 2;
                            }
                            break;
                    }
                    view.setImageMatrix(matrix);
                    result=true;
                }
                else if(mode==2){
                    //触点换算到图片上的位置
                    Matrix inverse = new Matrix();
                    // Inverting the view matrix turns view coordinates into bitmap pixels.
                    // Example: scale 2 then translate (50,0) maps a touch at (250,100) to
                    // (100,50).
                    matrix.invert(inverse);
                    event.transform(inverse);
                    // There is no ACTION_MASK here, so events for a second pointer fall to default
                    // and only single-finger strokes draw.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            endX = event.getX();
                            endY = event.getY();
                            overlayCanvas.drawLine(startX, startY, endX, endY, paint);
                            imageView.invalidate();
                            startX = endX;
                            startY = endY;
                            break;
                        case MotionEvent.ACTION_UP:
                            endX = event.getX();
                            endY = event.getY();
                            overlayCanvas.drawLine(startX, startY, endX, endY, paint);
                            imageView.invalidate();
                            break;
                        default:
                            break;
                    }
                    result=true;
                }
                return result;
            }
            // Euclidean distance between the first two pointers; it is only reached when the event
            // has two of them. Example: (0,0) and (30,40) give 50.
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // Writes the midpoint into the caller's PointF instead of allocating a new one.
            private void computeMidPoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });
    }

    /**
     * Decodes the image, builds the drawing surface and arms the OK button; the screen's pixel
     * size sets the downsampling.
     */
    private void loadImage(String path){
        if (path == null) {
            ProcessActivity.this.finish();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        try {
            BitmapFactory.Options opts=new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds=true;
            sourceBitmap = BitmapFactory.decodeFile(path,opts);
            // Downsample images larger than the screen in both dimensions
            int heightRatio = (int)Math.ceil(opts.outHeight/(float)heightPixels);
            int widthRatio = (int)Math.ceil(opts.outWidth/(float)widthPixels);
            // Downsampling applies only when both ratios exceed 1, and the larger ratio is
            // doubled. Example: a 4000x3000 image on a 1080x1920 screen gives widthRatio 4 and
            // heightRatio 2, so inSampleSize is 8.
            if (heightRatio > 1 && widthRatio > 1)
            {
                if(heightRatio > widthRatio){
                    opts.inSampleSize = heightRatio*2;
                }else{
                    opts.inSampleSize = widthRatio*2;
                }
            }
            opts.inJustDecodeBounds = false;
            sourceBitmap = BitmapFactory.decodeFile(path,opts);
            editedBitmap = sourceBitmap.copy(Config.ARGB_8888, true);
            imageView.setImageBitmap(sourceBitmap);
            // The overlay matches the decoded size and config, so bitmap coordinates from the
            // inverse matrix are overlay pixel coordinates.
            overlayBitmap = Bitmap.createBitmap(
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    sourceBitmap.getConfig());
            overlayCanvas = new Canvas(overlayBitmap);
            paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(5);
            paint.setTextSize(30);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // A fresh identity matrix draws the source at the origin unscaled, and it also becomes
            // the view matrix that later gestures start from.
            matrix = new Matrix();
            overlayCanvas.drawBitmap(sourceBitmap, matrix, paint);
            //显示并保存画了线的图
            editedBitmap = overlayBitmap;
            imageView.setImageBitmap(overlayBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageSaver=new ImageSaver(sourceBitmap);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(editedBitmap==null){
                        editedBitmap=sourceBitmap;
                    }
                    Uri uri=imageSaver.saveBitmap(editedBitmap);
                    // The scan broadcast lets media apps pick up the newly written file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    // The saved path travels back under "pathProcess" via setResult before the
                    // activity finishes.
                    Intent resultIntent=new Intent(ProcessActivity.this,MainActivity.class);
                    resultIntent.putExtra("pathProcess",imageSaver.path);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
