package com.alrenia.customer.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an edited picture as a JPEG in the shared Pictures folder; path is the saved file's.
 */
public class ImageSaver {
    public String path;

    public ImageSaver(Bitmap bitmap) {
    }

    public Uri saveBitmap(Bitmap bitmap) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        path = file.getAbsolutePath();
        return Uri.fromFile(file);
    }
}
