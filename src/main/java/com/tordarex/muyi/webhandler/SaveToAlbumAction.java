/*
 * Downloads media named by the page and saves it to the device album once the save-picture
 * permission check passes. Images go through a queue: Glide loads the head URL, the bitmap is
 * saved and announced to the media scanner, the URL is removed and the next is requested, so
 * downloads run one at a time. Videos use only the first URL, fetched with OkHttp on a background
 * thread and written under a name taken from the URL path. A loading dialog spans the job.
 */
package com.tordarex.muyi.webhandler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.DialogUtils;
import com.tordarex.muyi.util.PermissionUtils;
import com.tordarex.muyi.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SaveToAlbumAction extends WebAction {

    public static final String MYSaveToAlbumActionKey = "SaveToAlbum";

    /**
     * Holds the image URLs still to be saved; handle fills it and each saved image removes its
     * entry.
     */
    private List<String> saveImageQueue;

    @Override
    public void handle() {
        // If the permission check fails the method returns before any dialog or download starts.
        if (!PermissionUtils.showSavePic(getTargetFragment().getActivity())) {
            return;
        }

        // 图片列表
        List<String> urls = (List<String>) getData().get("Urls");
        // 相册名称
        String album = getData().getString("Album");
        // 内容类型
        String type = getData().getString("Type");

        DialogUtils.showLoading(getTargetFragment().getActivity(), "保存中");
        // Any Type other than video, including a missing one, takes the image path.
        if ("video".equalsIgnoreCase(type)) {
            if (urls != null && urls.size() > 0) {
                requestSaveVideo(urls.get(0), album, getTargetFragment());
            } else {
                DialogUtils.hideLoading();
            }
        } else {
            // A copy is queued so removals never change the list read from the page data.
            saveImageQueue = urls != null ? new ArrayList<>(urls) : new ArrayList<>();
            if (saveImageQueue.size() > 0) {
                requestSaveImage(saveImageQueue.get(0), album, getTargetFragment());
            } else {
                DialogUtils.hideLoading();
            }
        }

    }

    private void requestSaveImage(String imageUrl, String album, SupportFragment targetFragment) {
        Glide.with(targetFragment).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                File imageFile = AppUtils.saveImageToAlbum(resource);
                // A null file means the save failed; the dialog closes and the remaining URLs are
                // left unsaved.
                if (imageFile == null) {
                    DialogUtils.hideLoading();
                    return;
                }
                // The scan broadcast lets the gallery pick up the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
                targetFragment.getActivity().sendBroadcast(intent);
                // remove drops only the first equal entry, so a URL listed twice is saved twice.
                saveImageQueue.remove(imageUrl);
                if (saveImageQueue.size() < 1) {
                    // 全部执行完成
                    DialogUtils.hideLoading();
                    ToastUtils.show(targetFragment.getActivity(), "保存成功");
                } else {
                    // 开始新的请求，下载剩余图片
                    requestSaveImage(saveImageQueue.get(0), album, targetFragment);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load stops the chain: no request is made for the URLs still queued.
                DialogUtils.showMessage(targetFragment.getActivity(), "下载失败", 1500);
            }
        });
    }

    private void requestSaveVideo(String videoUrl, String album, SupportFragment targetFragment) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(videoUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // OkHttp calls back off the main thread, so dialogs are posted through
                // runOnUiThread.
                targetFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessage(targetFragment.getActivity(), "下载失败", 1500);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    targetFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(targetFragment.getActivity(), "下载失败", 1500);
                        }
                    });
                    return;
                }

                // The name comes from the last path segment of the final request URL; with no
                // segments it stays empty.
                List<String> pathSegments = response.request().url().pathSegments();
                String videoName = "";
                if (pathSegments.size() > 0) {
                    videoName = pathSegments.get(pathSegments.size() - 1);
                }

                // fileNameOf strips any directory part from both names, so each is used as a
                // single path component.
                videoName = fileNameOf(videoName);
                String albumName = fileNameOf(album);

                InputStream inputStream = response.body().byteStream();
                File videoFile = null;
                try {
                    // Android 11 and later pass the activity as an extra argument to
                    // saveVideoToAlbum.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        videoFile = AppUtils.saveVideoToAlbum(targetFragment.requireActivity(), inputStream, albumName, videoName);
                    } else {
                        videoFile = AppUtils.saveVideoToAlbum(inputStream, albumName, videoName);
                    }
                } catch (IOException e) {
                    // videoFile stays null and the failure is shown below
                    e.printStackTrace();
                } finally {
                    inputStream.close();
                }

                // An effectively final copy is needed for the Runnable below to read the result.
                File finalVideoFile = videoFile;
                targetFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalVideoFile == null) {
                            DialogUtils.showMessage(targetFragment.getActivity(), "保存失败", 1500);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalVideoFile));
                        targetFragment.getActivity().sendBroadcast(intent);
                        DialogUtils.hideLoading();
                        ToastUtils.show(targetFragment.getActivity(), "保存成功");
                    }
                });
            }
        });
    }

    /**
     * Returns the last path component of name, or null for null; a bare . or .. becomes empty, so
     * clips/intro.mp4 gives intro.mp4 and clips/.. gives an empty string.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        String fileName = new File(name).getName();
        return ".".equals(fileName) || "..".equals(fileName) ? "" : fileName;
    }

}
