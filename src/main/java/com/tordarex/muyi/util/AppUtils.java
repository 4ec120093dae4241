/*
 * Holds app-wide state in public static fields that other screens assign and read, such as the
 * cover that the guide pages use. It also groups helpers built on the application context from
 * MYApplication. The save helpers write a Bitmap or an InputStream to the public album, the cache
 * directory or a given folder, and return the resulting File, or null when saving fails. The
 * remaining helpers read package info and manifest meta-data, place phone calls, and open a
 * full-screen image previewer whose long press saves to the album. None of the fields is synchronized or volatile.
 */
package com.tordarex.muyi.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.tordarex.muyi.R;
import com.tordarex.muyi.application.MYApplication;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.model.Ad;
import com.tordarex.muyi.model.App;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.model.Tabs;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 应用工具
 */
public final class AppUtils {
    /**
     * 应用配置
     */
    public static App app;

    /**
     * 微信接口
     */
    public static IWXAPI WXAPI;

    /**
     * 广告内容
     */
    public static Ad ad;

    /**
     * 通知参数
     */
    public static Bundle notificationParams;

    /**
     * Null until setMainFragment runs. saveImageToAlbum(Bitmap) uses this fragment's activity for
     * its toast, so the fragment must be set and attached before that save.
     */
    private static MainFragment MAIN_FRAG;

    /**
     * 封面页内容
     */
    public static Cover cover;

    /**
     * 底部标签栏
     */
    public static Tabs tabs;

    /**
     * 获取应用上下文
     *
     * @return 应用上下文
     */
    public static Context getContext() {
        return MYApplication.getAppContext();
    }

    /**
     * @return 主Fragment
     */
    public static MainFragment getMainFragment() {
        return MAIN_FRAG;
    }

    /**
     * @param mainFragment 主Fragment
     */
    public static void setMainFragment(MainFragment mainFragment) {
        MAIN_FRAG = mainFragment;
    }

    /**
     * 保存图片到系统相册
     *
     * @param bitmap 位图
     * @return 图片，保存失败时为 null
     */
    public static File saveImageToAlbum(Bitmap bitmap) {
        // insertImage copies the bitmap into MediaStore, titled with the current time in
        // milliseconds, and returns the new content URI as a string, or null when MediaStore
        // refuses the row. The DATA column of that row then gives the file path that is returned.
        String insertImage = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), "");
        if (insertImage == null) {
            ToastUtils.show(getMainFragment().getActivity(), "保存失败", Toast.LENGTH_SHORT);
            return null;
        }
        ToastUtils.show(getMainFragment().getActivity(), "保存成功", Toast.LENGTH_SHORT);
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(Uri.parse(insertImage), proj, null, null, null);
        int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String img_path = cursor.getString(actual_image_column_index);
        cursor.close();
        return new File(img_path);
    }

    /**
     * 保存图片到系统相册
     *
     * @param bitmap     位图
     * @param folderName 文件夹名字
     * @return mFile，保存失败时为 null
     */
    public static File saveImageToAlbum(Bitmap bitmap, String folderName) {
        // The folder sits directly under the external storage root. mkdir creates only that one
        // level, so for a folderName with several segments the parent folders must already exist.
        File file = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!file.exists()) {
            file.mkdir();
        }
        // Files are named <millis>.jpg, so two saves into one folder within the same millisecond
        // target the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File mFile = new File(file, fileName);

        try (FileOutputStream fos = new FileOutputStream(mFile)) {
            // Quality 100 is the highest JPEG setting. Exceptions are caught and printed, and the
            // unwritten file is deleted and null returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            mFile.delete();
            return null;
        }

        return mFile;
    }

    /**
     * Uses the same JPEG naming and writing as saveImageToAlbum(Bitmap, String), but writes into a
     * folder the caller supplies.
     */
    public static File saveImageToPath(Bitmap bitmap, File pathFile) {
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File mFile = new File(pathFile, fileName);

        try (FileOutputStream fos = new FileOutputStream(mFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            mFile.delete();
            return null;
        }

        return mFile;
    }

    /**
     * 保存图片到缓存
     */
    public static File saveImageToCache(Bitmap bitmap) {
        // Cached images go into an images subfolder of getCacheDir, which is external or internal
        // depending on whether external storage is mounted.
        File imPath = new File(getCacheDir(), "images");
        if (!imPath.exists()) {
            imPath.mkdir();
        }
        return saveImageToPath(bitmap, imPath);
    }

    /**
     * 保存视频到系统相册
     *
     * @param in         视频内容
     * @param folderName 文件夹名字
     * @param fileName   文件名
     * @return 视频文件，保存失败时为 null
     */
    public static File saveVideoToAlbum(InputStream in, String folderName, String fileName) {
        // Unlike the image variant, this uses mkdirs, so nested folder names are created in full.
        File file = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!file.exists()) {
            file.mkdirs();
        }

        return saveVideoToPath(in, file, fileName);
    }

    /**
     * 保存视频到系统相册
     *
     * @param context    Context
     * @param in         视频内容
     * @param folderName 文件夹名字
     * @param fileName   文件名
     * @return 视频文件
     * @throws IOException 异常
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static File saveVideoToAlbum(final Context context, InputStream in, String folderName, String fileName) throws IOException {
        // Android Q and later: the row is inserted into the video collection with RELATIVE_PATH
        // Movies/<folderName>, the display name and the MP4 type, and MediaStore places the file.
        // With folderName x and fileName y.mp4, the item lands under Movies/x as y.mp4.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + folderName);
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        // A null URI means MediaStore did not create the row. This is reported as an IOException
        // rather than returned as null.
        if (uri == null) {
            throw new IOException("Failed to create new MediaStore record.");
        }

        // try-with-resources closes the output stream even when the copy throws. The input stream
        // belongs to the caller and stays open.
        try (final OutputStream os = resolver.openOutputStream(uri)) {
            if (os == null) {
                throw new IOException("Failed to get output stream.");
            }

            final byte[] buffer = new byte[4096];
            int len;
            // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }

        // The file path is read back through the DATA column of the new row.
        return new File(getPath(context, uri));
    }

    /**
     * Returns the DATA column of the first row for the URI. It returns null when the query gives
     * no cursor or an empty result. try-with-resources closes the cursor.
     */
    public static String getPath(final Context context, final Uri uri) {
        final String[] proj = {MediaStore.Video.Media.DATA};
        try (final Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                return cursor.getString(column_index);
            }
        }
        return null;
    }

    /**
     * 保存视频到缓存
     *
     * @param in       视频内容
     * @param fileName 文件名
     * @return 视频文件
     */
    public static File saveVideoToCache(InputStream in, String fileName) {
        // Cached videos go into a video subfolder of getCacheDir. mkdirs also creates any missing
        // parents.
        File vePath = new File(getCacheDir(), "video");
        if (!vePath.exists()) {
            vePath.mkdirs();
        }

        return saveVideoToPath(in, vePath, fileName);
    }

    public static File saveVideoToPath(InputStream in, File pathFile, String fileName) {
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // An existing file with the same name is overwritten, because FileOutputStream opens it
        // truncated.
        File mFile = new File(pathFile, fileName);
        try (FileOutputStream fos = new FileOutputStream(mFile)) {
            byte[] buffer = new byte[2048];
            int read;
            // The loop stops at end of stream. Errors are caught and printed, the partial file is
            // deleted and null is returned. The input stream is left open for the caller.
            while ((read = in.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }

            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            mFile.delete();
            return null;
        }

        return mFile;
    }

    /**
     * @return 扩展存储卡状态
     */
    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    /**
     * @return 获取缓存目录
     */
    public static File getCacheDir() {
        // Prefers the app's external cache when external storage is MEDIA_MOUNTED, otherwise uses
        // the internal cache.
        if (getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return getContext().getExternalCacheDir();
        else
            return getContext().getCacheDir();
    }

    /**
     * @return 获取版本号
     */
    public static int getVersionCode() {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = pi.versionCode;
            Log.d("TAG", "本软件的版本号:" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 拨打电话
     *
     * @param activity    activity
     * @param phoneNumber 电话号码
     * @param autoDIAL    "1"->拨号界面；其它->直接拨号；
     */
    public static void callPhone(Activity activity, String phoneNumber, String autoDIAL) {
        Intent intent;

        // "1" opens the dialer with the number filled in for the user to confirm. Any other value,
        // null included, uses ACTION_CALL, which dials at once and needs the CALL_PHONE
        // permission.
        if ("1".equals(autoDIAL)) {
            intent = new Intent(Intent.ACTION_DIAL);
        } else {
            intent = new Intent(Intent.ACTION_CALL);
        }
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        activity.startActivity(intent);
    }


    /**
     * 预览图片
     *
     * @param activity 当前页面
     * @param list     预览图集合
     * @param position 预览索引
     */
    public static void previewImages(Activity activity, List<String> list, int position) {
        // Opens the list full screen at position, with placeholders for missing or failed images,
        // a progress bar while loading, and a numeric page index.
        Transferee transferee = Transferee.getDefault(activity);

        TransferConfig transferConfig = TransferConfig.build()
                .setSourceImageList(list)
                .setMissPlaceHolder(R.mipmap.ic_empty_photo)
                .setErrorPlaceHolder(R.mipmap.ic_empty_photo)
                .setProgressIndicator(new ProgressBarIndicator())
                .setIndexIndicator(new NumberIndexIndicator())
                .setJustLoadHitImage(true)
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int pos) {
                        // When PermissionUtils.showSavePic returns false, the long press does
                        // nothing. Only a true result lets the save go ahead.
                        if (!PermissionUtils.showSavePic(activity)) {
                            return;
                        }

                        // The cast requires the displayed drawable to be a BitmapDrawable. Any
                        // other drawable type throws ClassCastException here.
                        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                        Bitmap bm = bd.getBitmap();

                        File bmFile = saveImageToAlbum(bm);
                        if (bmFile == null) {
                            return;
                        }
                        // The scan broadcast asks the media scanner to index the saved file so
                        // that galleries show it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bmFile));
                        activity.sendBroadcast(intent);
                    }
                })
                .create();
        transferConfig.setNowThumbnailIndex(position);

        transferee.apply(transferConfig).show();

        ToastUtils.show(activity, "长按保存图片到相册");
    }

    /**
     * 获取应用配制信息
     *
     * @param name 名称
     */
    public static String getMetaData(String name) {
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in. A missing key gives null from
            // getString, and a failed package lookup also ends in null.
            appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
