/*
 * Stand-in for the ImagePicker library's file provider (com.lcw.library.imagepicker), which no
 * registry here serves: androidx's FileProvider under this app's authority.
 */
package com.lcw.library.imagepicker.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
