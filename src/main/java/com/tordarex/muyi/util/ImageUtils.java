/*
 * Bitmap helpers: reading the EXIF rotation of a file, rotating a bitmap, and scaling it down to a
 * maximum width.
 */
package com.tordarex.muyi.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具
 */
public final class ImageUtils {
    /**
     * EXIF 记录的旋转角度（0、90、180、270）
     */
    public static int getImageDegrees(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A read failure gives 0, the same as an image that needs no rotation.
            return exif.getRotationDegrees();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new rotated bitmap with filtering and leaves the input bitmap as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 宽度超过 maxWidth 时等比缩小到 maxWidth；maxWidth 为空或不大于 0 时不缩放
     */
    public static Bitmap resizeToMaxWidth(Bitmap bitmap, Integer maxWidth) {
        if (maxWidth == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Keeps the aspect ratio: 4000 by 3000 with maxWidth 1080 gives round(3000 × 0.27) = 810.
        // Math.max keeps very flat images at least 1 pixel high, for example 5000 by 2 scaled to
        // 1000 gives 0.4, which rounds to 0 and becomes 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
