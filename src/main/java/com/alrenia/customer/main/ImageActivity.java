/*
 * Shows one picture under a toolbar titled 查看图片, taken from the launching Intent. onCreate reads
 * the isLocal extra, and only a value other than "0" or "1" leads to reading the url extra and
 * passing it to getPhoto, which binds it into iv_photo.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.widget.ImageView;

import com.alrenia.customer.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 查看大图
 */
public class ImageActivity extends BaseActivity {


    private ImageView iv_photo;
    private String isLocal;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initToolbar(true,"查看图片","");
        iv_photo = findViewById(R.id.iv_photo);
        isLocal = getIntent().getStringExtra("isLocal");

        if(isLocal.equals("0") || isLocal.equals("1")){

        }else{
            url = getIntent().getStringExtra("url");
            getPhoto(url);
        }



    }



    private void getPhoto(String url) {
        // GIFs are not ignored, so they stay animated, and the loaded image is centered at its own
        // size while the placeholder uses MATRIX scaling.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.CENTER).build();
        x.image().bind(iv_photo, url, imageOptions);
    }

}
