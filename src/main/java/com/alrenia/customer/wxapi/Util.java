/*
 * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality value has no effect. If
 * needRecycle is true the bitmap is recycled, and the caller must not use it afterwards.
 */
package com.alrenia.customer.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is safe here because compress has already written the pixels into output.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
