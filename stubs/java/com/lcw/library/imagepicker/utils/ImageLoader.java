/*
 * Stand-in for the ImagePicker library's ImageLoader (com.lcw.library.imagepicker), which no
 * registry here serves: how the picker shows a thumbnail.
 */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
