/*
 * Declares a single click callback that receives the clicked view.
 */
package com.alrenia.customer.callback;

import android.view.View;

public interface NestClickCallBack {

    public void onClick(View view);
}
