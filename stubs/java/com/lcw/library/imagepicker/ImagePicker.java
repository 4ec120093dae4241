/*
 * Stand-in for the ImagePicker library (com.lcw.library.imagepicker), which no registry here
 * serves: its settings, and start, which opens ImagePickerActivity for a result whose
 * EXTRA_SELECT_IMAGES holds the chosen files' paths.
 */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.lcw.library.imagepicker.utils.ImageLoader;

public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";

    private static ImagePicker instance;

    public String title;
    public boolean showImage = true;
    public boolean showVideo = true;
    public int maxCount = 1;
    public ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The picker here has no camera entry, so there is nothing to show.
     */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /**
     * Callers show either images or videos, so a mixed selection cannot arise here.
     */
    public ImagePicker setSingleType(boolean singleType) {
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
