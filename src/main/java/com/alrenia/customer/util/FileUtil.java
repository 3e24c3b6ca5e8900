/*
 * Prepares camera photos for upload in two steps. takePhoto picks a new file in the app's external
 * Pictures folder, shares it with the camera app through a FileProvider URI and returns its path.
 * Once the result for requestCode arrives, compressImage shrinks that same file in place. The
 * caller must keep the returned path between the two calls, because it is the only link from the
 * request to the file.
 */
package com.alrenia.customer.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos taken with the camera app for upload.
 */
public class FileUtil {

    /** Starts the camera for requestCode and returns the path the photo will be written to. */
    public static String takePhoto(Activity activity, int requestCode) {
        // The file is not created here; the camera app writes it through the URI.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // covers the folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write the photo into the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }

    /** Rewrites the photo at path as a JPEG of at most about 1280 px a side. */
    public static void compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until both sides fit within 1280. For a 4000x3000 photo, 2 gives
        // 2000x1500, which is still too big, and 4 gives 1000x750, so the loop ends at 4.
        while (options.outWidth / options.inSampleSize > 1280 || options.outHeight / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file or unsupported format leaves the original untouched.
        if (bitmap == null) {
            return;
        }
        try {
            // Opening the same path truncates the original, which is fine because the decoded
            // bitmap is already in memory.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
