/*
 * Image loader for the video picker that hands each path to Glide, centre-cropped to fill the
 * ImageView.
 */
package com.tordarex.muyi.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * 视频选择器的缩略图加载，交给 Glide
 */
public class GlideLoader implements ImageLoader {
    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).centerCrop().into(imageView);
    }
}
