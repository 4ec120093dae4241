/*
 * Permission checks for saving pictures, and a PictureSelector engine that copies picked files
 * into the app sandbox.
 */
package com.tordarex.muyi.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

/**
 * 权限工具
 */
public final class PermissionUtils {
    /**
     * 能否保存到相册：Android 10 起相册经 MediaStore 写入，无需权限；之前要有写存储卡权限，
     * 没有时申请它（REQUEST_WRITE_STORAGE）并返回 false
     */
    public static boolean showSavePic(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult with REQUEST_WRITE_STORAGE; the
        // caller has to retry the save at that point.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                Constants.RequestPermissionCode.REQUEST_WRITE_STORAGE);
        return false;
    }

    /**
     * 把选中的文件复制到应用沙盒，结果里的 getSandboxPath 即复制后的路径
     */
    public static class MeSandboxFileEngine implements UriToFileTransformEngine {
        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            if (call != null) {
                // The callback is keyed by the source path, and its value is the path returned by
                // copyPathToSandbox. Nothing happens when call is null.
                call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
            }
        }
    }
}
