/*
 * Shows one image full screen. The URL comes from the "imageUrl" intent extra and is loaded
 * through Universal Image Loader, with loading, empty and failure placeholders and memory and disk
 * caching. Any touch closes the screen. A shared listener fades an image in the first time its URI
 * finishes loading in the process, and skips the fade for URIs already shown.
 */
package com.renlavex.bigimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixnetix.emianbao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageShower extends Activity {

    private ImageView imgView;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageshower);
        initView();
    }

    private LayoutInflater mInflater;

    private void initView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.my_head)
                .showImageOnFail(R.drawable.my_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        imgView = (ImageView) findViewById(R.id.imgView);
        // The dialog is dismissed as soon as displayImage returns, because that call starts the
        // load and does not wait for it. The loading placeholder covers the wait instead.
        ImageLoadingDialog dialog = new ImageLoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String imgUrl = getIntent().getStringExtra("imageUrl");
        ImageLoader.getInstance().displayImage(imgUrl, imgView, options, animateFirstListener);
        dialog.dismiss();
    }

    /**
     * Every touch event, starting with the first down event, finishes the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so all listener instances share it for the life of the process.
         * Entries are only ever added.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Without a bitmap there is nothing to fade in, and the URI is not recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
