/*
 * Handles a page request to save pictures or a video to the gallery and then offer them through
 * the system share sheet. For pictures, handle copies the URL list into shareImageQueue and
 * requestShareImage loads its head with Glide, saves it, turns the file into a shareable Uri in
 * shareImages, drops the URL and calls itself again until the queue is empty. At that point desc
 * goes to the clipboard, an instruction dialog appears and its button sends every collected Uri in
 * one ACTION_SEND_MULTIPLE chooser. For "video" only the first URL is downloaded with OkHttp and
 * saved on the callback thread, and the dialog and ACTION_SEND chooser are built on the UI thread.
 * A loading dialog is shown first and hidden when the flow ends in the dialog or has nothing to
 * load, while download and load failures show a short message.
 */
package com.tordarex.muyi.webhandler;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.DialogUtils;
import com.tordarex.muyi.util.PermissionUtils;
import com.tordarex.muyi.util.StringUtils;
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

public class ShareImageAction extends WebAction {
    public static final String MYShareImageActionKey = "ShareImage";
    /**
     * URLs still to load, in request order. The head is always the one being loaded, and it is
     * removed only after its Uri has been added to shareImages. It is replaced on every picture
     * request and shared by handle and each Glide callback.
     */
    private List<String> shareImageQueue;
    /**
     * Shareable Uris in load order, one per saved picture, sent as EXTRA_STREAM. An entry can be
     * null when the file could neither be found in MediaStore nor inserted into it.
     */
    private ArrayList<Uri> shareImages;

    public void handle() {
        // Nothing at all happens, not even the loading dialog, unless PermissionUtils.showSavePic
        // returns true for the activity.
        if (PermissionUtils.showSavePic(getTargetFragment().getActivity())) {
            // Unchecked cast: "Urls" must hold a list of strings, or a ClassCastException follows
            // where it is used.
            final List<String> imageURLs = (List<String>) getData().get("Urls");
            final String desc = getData().getString("Desc");
            String albumName = getData().getString("Album");
            final String type = getData().getString("Type");
            if (albumName == null) {
                albumName = "商品图片";
            }
            final String finalAlbumName = albumName;
            DialogUtils.showLoading(getTargetFragment().getActivity(), "保存中");
            // The type match ignores case, and any other value, including a missing one, takes the
            // picture path.
            if ("video".equalsIgnoreCase(type)) {
                if (imageURLs != null && imageURLs.size() > 0) {
                    // Only the first URL is used for a video, and any further URLs are ignored.
                    requestShareVideo(imageURLs.get(0), desc, albumName, getTargetFragment());
                } else {
                    DialogUtils.hideLoading();
                }
            } else {
                // Works on a copy, so removing finished URLs never changes the list held in
                // getData(). Without a list the queue is empty.
                shareImageQueue = imageURLs != null ? new ArrayList<>(imageURLs) : new ArrayList<>();
                // Capacity matches the queue, since each queued URL adds one Uri.
                shareImages = new ArrayList<>(shareImageQueue.size());
                if (shareImageQueue.size() > 0) {
                    // Only the first URL starts here; each later one is started from the previous
                    // load's callback, so pictures load and save strictly one at a time.
                    requestShareImage(shareImageQueue.get(0), desc, finalAlbumName, getTargetFragment());
                } else {
                    DialogUtils.hideLoading();
                }
            }
        }
    }

    private void requestShareImage(final String photoUrl, final String desc, String albumName, SupportFragment targetFragment) {
        Glide.with(targetFragment).asBitmap().load(photoUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // If saving returns null, the loading dialog is hidden and the chain stops: no
                // dialog appears, nothing is shared, and the rest of the queue is left unloaded.
                File lastSavedFile = AppUtils.saveImageToAlbum(resource);
                if (lastSavedFile == null) {
                    DialogUtils.hideLoading();
                    return;
                }
                Uri shareImage;
                // Asks the media scanner to index the new file so it shows up in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(lastSavedFile));
                targetFragment.getActivity().sendBroadcast(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Cursor cursor = null;
                    String filePath = lastSavedFile.getAbsolutePath();
                    ContentResolver contentResolver = AppUtils.getContext().getContentResolver();
                    String[] projection = {MediaStore.Images.Media._ID};
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] args = {filePath};
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = Uri.parse("content://media/external/images/media");
                        shareImage = Uri.withAppendedPath(baseUri, "" + id);
                    } else {
                        // If the scanner has not indexed the file yet, a row holding only its path
                        // is inserted so a content Uri exists now. If the file is gone, null is
                        // stored.
                        if (lastSavedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            shareImage = AppUtils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            shareImage = null;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    shareImage = Uri.fromFile(lastSavedFile);
                }
                shareImages.add(shareImage);
                // indexOf returns the first match, which is the head being loaded. Duplicate URLs
                // are therefore handled, e.g. [a, b, a] becomes [b, a], then [a], then [].
                int imageIndex = shareImageQueue.indexOf(photoUrl);
                shareImageQueue.remove(imageIndex);
                // An empty queue means every picture has been saved, so the share step runs once,
                // after the last image.
                if (shareImageQueue.size() < 1) {
                    // The clipboard is set only when desc is non-empty.
                    if (StringUtils.isNotEmpty(desc)) {
                        ClipData clip = ClipData.newPlainText("text", desc);
                        ClipboardManager clipboard = (ClipboardManager) targetFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(clip);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(targetFragment.getActivity());
                    String msg = "√图片已经保存到相册\n" +
                            "√分享文本已经复制到剪贴板\n\n\n" +
                            "请在微信发表朋友圈时：\n" +
                            "①选择相册图片\n" +
                            "②长按文本框粘帖分享文本";
                    builder.setMessage(msg);
                    // The chooser opens only when the positive button is tapped. Closing the
                    // dialog any other way shares nothing.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("image/*");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImages);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
                            // The grant flags let the receiving app open the MediaStore content
                            // Uris.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            targetFragment.getActivity().startActivity(Intent.createChooser(shareIntent, "分享到"));
                        }
                    });
                    builder.show();
                    DialogUtils.hideLoading();
                } else {
                    // Loads the new head with a fresh Glide target, carrying the same desc and
                    // fragment forward.
                    requestShareImage(shareImageQueue.get(0), desc, albumName, targetFragment);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load shows a message and ends the chain here, so later URLs are never
                // loaded and nothing is shared.
                DialogUtils.showMessage(targetFragment.getActivity(), "下载失败", 1500);
            }
        });
    }

    private void requestShareVideo(final String videoUrl, final String desc, String albumName, final SupportFragment targetFragment) {
        // A new client per call. enqueue runs the callbacks on a background thread, which is why
        // all UI work below goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(videoUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                targetFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessage(targetFragment.getActivity(), "下载失败", 1500);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and reported as a download failure.
                if (!response.isSuccessful()) {
                    response.close();
                    targetFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(targetFragment.getActivity(), "下载失败", 1500);
                        }
                    });
                } else {
                    String fileName = "";
                    List<String> pathSegments = response.request().url().pathSegments();
                    if (pathSegments.size() > 0) {
                        fileName = pathSegments.get(pathSegments.size() - 1);
                    }
                    // The body is read while saving, still on the callback thread, so a large
                    // video never blocks the UI.
                    InputStream inputStream = response.body().byteStream();
                    File videoFile = null;
                    try {
                        // From API 30 the save helper also receives the activity; below that it
                        // takes only the stream.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            videoFile = AppUtils.saveVideoToAlbum(targetFragment.requireActivity(), inputStream, albumName, fileName);
                        } else {
                            videoFile = AppUtils.saveVideoToAlbum(inputStream, albumName, fileName);
                        }
                    } catch (IOException e) {
                        // videoFile stays null and the failure is shown below
                        e.printStackTrace();
                    } finally {
                        // Closed once saving returns or throws, on both branches.
                        inputStream.close();
                    }
                    // Effectively final copy so the Runnable can read the result.
                    File finalVideoFile = videoFile;
                    targetFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null file, from a thrown IOException or a helper returning null,
                            // shows a save failure and ends the flow.
                            if (finalVideoFile == null) {
                                DialogUtils.showMessage(targetFragment.getActivity(), "保存失败", 1500);
                                return;
                            }
                            Uri shareVideo;
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalVideoFile));
                            targetFragment.getActivity().sendBroadcast(intent);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Cursor cursor = null;
                                String filePath = finalVideoFile.getAbsolutePath();
                                ContentResolver contentResolver = AppUtils.getContext().getContentResolver();
                                // The _ID and DATA constants taken from Images are inherited from
                                // the shared MediaStore column interfaces, so they name the same
                                // columns in the video table queried below.
                                String[] projection = {MediaStore.Images.Media._ID};
                                String selection = MediaStore.Images.Media.DATA + "=? ";
                                String[] args = {filePath};
                                cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
                                if ((cursor != null) && (cursor.moveToFirst())) {
                                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                    Uri baseUri = Uri.parse("content://media/external/video/media");
                                    shareVideo = Uri.withAppendedPath(baseUri, "" + id);
                                } else {
                                    if (finalVideoFile.exists()) {
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Images.Media.DATA, filePath);
                                        shareVideo = AppUtils.getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                    } else {
                                        shareVideo = null;
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } else {
                                shareVideo = Uri.fromFile(finalVideoFile);
                            }
                            if (StringUtils.isNotEmpty(desc)) {
                                ClipData clip = ClipData.newPlainText("text", desc);
                                ClipboardManager clipboard = (ClipboardManager) targetFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(clip);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(targetFragment.getActivity());
                            String msg = "√视频已经保存到相册\n" +
                                    "√分享文本已经复制到剪贴板\n\n\n" +
                                    "请在微信发表朋友圈时：\n" +
                                    "①选择相册视频\n" +
                                    "②长按文本框粘帖分享文本";
                            builder.setMessage(msg);
                            Uri finalShareVideo = shareVideo;
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent shareIntent = new Intent();
                                    // A single stream, so ACTION_SEND with one EXTRA_STREAM is
                                    // used instead of the multiple form.
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, finalShareVideo);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    targetFragment.getActivity().startActivity(Intent.createChooser(shareIntent, "分享到"));
                                }
                            });
                            builder.show();
                            DialogUtils.hideLoading();
                        }
                    });
                }
            }
        });
    }
}
