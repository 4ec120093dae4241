/*
 * Lets a web page take a photo or pick album images, or a video, and either upload each file as
 * multipart form data or return images as Base64 JSON. handle checks the camera permission first,
 * then showDialog copies the request options into fields and chooseImage offers the sources.
 * Results arrive through the camera picker's listener or through onActivityResult. Album paths are
 * queued in imageItems and processed one at a time on worker threads: fetchPhoto rotates, scales
 * and compresses each image, then uploads it or adds it to sourceImages. Upload callbacks report
 * on the UI thread and call fetchNextPhoto, which takes the next queued path or completes the
 * action.
 */
package com.tordarex.muyi.webhandler;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.loader.GlideLoader;
import com.tordarex.muyi.model.Resp;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;
import com.tordarex.muyi.util.DialogUtils;
import com.tordarex.muyi.util.FileUtils;
import com.tordarex.muyi.util.GlideEngine;
import com.tordarex.muyi.util.ImageUtils;
import com.tordarex.muyi.util.PermissionUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.ToastUtils;
import com.tordarex.muyi.util.URLPath;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//选择图片插件
public class ChooseImageAction extends WebAction {

    public static final String MYChooseImageActionKey = "ChooseImage";

    /**
     * These request codes tell onActivityResult which picker produced a result; each branch there
     * matches exactly one of them.
     */
    private static final int REQUEST_CODE_CAPTURE = 662; // 相机请求标识
    public static final int REQUEST_CODE_SELECT_IMAGE = 660; //多选图片请求标识
    private static final int REQUEST_CODE_SELECT_VIDEO = 661; //选择视频请求标识
    private static final int REQUEST_CODE_PREVIEW = 670;

    /**
     * Byte limit taken from SizeLimit. A value of 0 or less means no limit: compressImage then
     * uses full quality, and the video branch skips its size check.
     */
    private Integer maxFileSize;
    /**
     * Passed to ImageUtils.resizeToMaxWidth for every album image before compression.
     */
    private Integer maxWidthSize;
    private String uploadUrl;
    /**
     * Output path built by takePhoto for the camera app; the REQUEST_CODE_CAPTURE branch reads the
     * photo back from it.
     */
    private String mFilePath;
    /**
     * Base64 entries collected when the request has no PostData. It is replaced with a fresh array
     * for each album result and sent as a whole once the queue is empty.
     */
    private JSONArray sourceImages;
    /**
     * Queue of album paths still to process. fetchPhoto removes the head before working on it, so
     * size() is the number still waiting after the current one.
     */
    private List<String> imageItems;


    @Override
    public void handle() {
        //检查摄像头权限
        if (ContextCompat.checkSelfPermission(AppUtils.getMainFragment().getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The target fragment is recorded on the main fragment before the system permission
            // request, which is made from the main fragment's activity.
            AppUtils.getMainFragment().targetFragment = getTargetFragment();
            ActivityCompat.requestPermissions(
                    AppUtils.getMainFragment().getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    Constants.RequestPermissionCode.REQUEST_CAMERA);
            // Nothing more happens here; if the permission is granted, onRequestPermissionsResult
            // calls showDialog.
            return;
        }

        showDialog();
    }


    /**
     * Reads the request options into fields on each call, so the values from the most recent
     * request are the ones that later compression, size checks and uploads use.
     */
    private void showDialog() {
        String source = getData().getString("Source");
        Integer count = getData().getInteger("Count");
        Integer maxFileSize = getData().getInteger("SizeLimit");
        Integer maxWidthSize = getData().getInteger("WidthLimit");

        this.maxFileSize = maxFileSize;
        this.maxWidthSize = maxWidthSize;
        this.uploadUrl = getData().getString("PostUrl");

        chooseImage(getTargetFragment(), count, source);
    }

    private void chooseImage(final SupportFragment targetFragment, int count, String source) {
        final List<String> items = new ArrayList<>();
        // Any source other than Camera or Album, including an unknown value, offers both entries.
        if (source.equals("Camera")) {
            items.add("拍照");
        } else if (source.equals("Album")) {
            items.add("从相册选择");
        } else {
            items.add("拍照");
            items.add("从相册选择");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(targetFragment.getActivity())
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With only "Album" its single entry is at 0, so it is counted as entry 1.
                        switch (source.equals("Album") ? which + 1 : which) {
                            case 0: {
                                // Camera capture through PictureSelector returns its result to
                                // this listener, not to onActivityResult, and only the first
                                // item's real path is used.
                                PictureSelector.create(targetFragment)
                                        .openCamera(SelectMimeType.ofImage())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                // The file read and request setup run off the UI
                                                // thread. Read errors are moved back to the UI
                                                // thread before the page is told.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            File file = new File(result.get(0).getRealPath());
                                                            byte[] imageData = readFile(file);
                                                            uploadData(imageData);
                                                        } catch (final Exception e) {
                                                            e.printStackTrace();
                                                            //在主线程中执行UI操作
                                                            AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Code 1000 marks a local read failure. IsCompleted
                                                                    // is 1 because a capture yields a single file.
                                                                    uploadFailed(1000, "文件读取失败", true);
                                                                    actionCompleted();
                                                                }
                                                            });

                                                        }

                                                    }
                                                }).start();
                                            }

                                            @Override
                                            public void onCancel() {
                                                // Code 0 marks a user cancel, the same code used by
                                                // the dialog cancel and the picker cancel in
                                                // onActivityResult.
                                                uploadFailed(0, "用户取消", true);
                                                actionCompleted();
                                            }
                                        });
                                break;
                            }

                            case 1: {
                                // Album picking allows up to Count images. Its result is handled
                                // in onActivityResult under REQUEST_CODE_SELECT_IMAGE, where each
                                // item's sandbox path is queued; the sandbox engine supplies those
                                // paths.
                                PictureSelector.create(targetFragment)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .isPreviewImage(true)
                                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                                        .setMaxSelectNum(count)
                                        .isDisplayCamera(false)
                                        .setSandboxFileEngine(new PermissionUtils.MeSandboxFileEngine())
                                        .forResult(REQUEST_CODE_SELECT_IMAGE);

                                break;
                            }
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without choosing ends the action as a user cancel.
                        uploadFailed(0, "用户取消", true);
                        actionCompleted();

                    }
                });
        builder.show();
    }


    /**
     * Builds a timestamped JPEG path and asks any camera app to write the photo there. The result
     * comes back as REQUEST_CODE_CAPTURE.
     */
    public void takePhoto(final SupportFragment targetFragment, int count) {//从相机拍照

        AppUtils.getMainFragment().targetFragment = targetFragment;

        try {
            File saveDir = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the photo goes under the app's own external Pictures directory
                // instead of shared external storage.
                saveDir = new File(targetFragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Pictures");
            } else {
                saveDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            }

            if (!saveDir.exists()) {
                // mkdir creates only the last directory of the path, so the parent must already
                // exist.
                saveDir.mkdir();
            }
            mFilePath = saveDir.getAbsolutePath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";

            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(AppUtils.getMainFragment().getActivity(), ImagePickerProvider.getFileProviderName(AppUtils.getMainFragment().getActivity()), new File(mFilePath)) :
                    Uri.fromFile(new File(mFilePath)));
            AppUtils.getMainFragment().getActivity().startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE);

        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
            uploadFailed(0, "无法使用相机", true);
            actionCompleted();
        }
    }

    public void getPhotoFromAlbum(final SupportFragment targetFragment, int count) {//从系统文件中选择图片
        AppUtils.getMainFragment().targetFragment = targetFragment;

        initImagePicker();
        // ImagePicker results are read from ImagePicker.EXTRA_SELECT_IMAGES, which only the video
        // branch of onActivityResult does; the image branch reads PictureSelector's selection
        // extra.
        ImagePicker.getInstance()
                .setTitle("照片")
                .showImage(true)
                .showVideo(false)
                .setMaxCount(count)
                .start(AppUtils.getMainFragment().getActivity(), REQUEST_CODE_SELECT_IMAGE);
    }


    private void initImagePicker() {
        // Sets the picker's shared options: no camera button, a single media type per selection,
        // and Glide for thumbnails.
        ImagePicker.getInstance()
                .setTitle("标题")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .setSingleType(true)//设置图片视频不能同时选择
                .setImageLoader(new GlideLoader());//设置自定义图片加载器
    }

    /**
     * Returns JPEG bytes, either at full quality or at a quality found by a bounded binary search
     * against maxFileSize.
     */
    private byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = null;
        if (maxFileSize > 0) {
            int min = 0;
            int max = 100;

            //二分查找压缩质量，最多尝试6次，使文件大小落在maxSize的九折到maxSize之间
            for (int i = 0; i < 6; i++) {
                int compress = (max + min) / 2;
                // The stream is reused across tries, so it must be cleared or each try's bytes
                // would be appended to the last.
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, compress, outputStream);
                bytes = outputStream.toByteArray();
                if (bytes.length < maxFileSize * 0.9) {
                    //当压缩后文件大小小于九折的MaxSize
                    min = compress;
                } else if (bytes.length > maxFileSize) {
                    //当压缩后文件大小大于MaxSize
                    max = compress;
                } else {
                    break;
                }
            }
        } else {
            // With no limit, a single pass at quality 100 is used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            bytes = outputStream.toByteArray();
        }
        return bytes;
    }

    /**
     * Reads the whole file into memory and closes the stream.
     */
    private byte[] readFile(File file) throws Exception {
        ByteArrayOutputStream ops = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int readLen;
            // read returns -1 at end of stream, which ends the loop; each pass copies only the
            // readLen bytes actually filled.
            while ((readLen = fis.read(buffer)) > 0) {
                ops.write(buffer, 0, readLen);
            }
        }
        return ops.toByteArray();
    }


    //处理多选图片
    private void fetchPhoto(String sourcePath) {

        // The path is removed before processing, so the queue size checked later, here and in the
        // upload callbacks, counts only the images after this one.
        imageItems.remove(sourcePath);
        Bitmap sourceImage = BitmapFactory.decodeFile(sourcePath);

        // The image is rotated by the angle ImageUtils.getImageDegrees reports, so that width and
        // height below describe the corrected image.
        int angle = ImageUtils.getImageDegrees(sourcePath);
        if (angle != 0) {
            sourceImage = ImageUtils.rotateImage(sourceImage, angle);
        }
        //缩放图片
        sourceImage = ImageUtils.resizeToMaxWidth(sourceImage, maxWidthSize);


        byte[] bytes = compressImage(sourceImage);

        // The presence of PostData chooses the mode: upload each image now, or collect Base64
        // entries and return them together.
        if (getData().getJSONObject("PostData") != null) {
            uploadData(bytes);
        } else {
            // Width and Height are taken after rotation and resizing, and Size is the compressed
            // byte count; all three are sent as strings.
            String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
            int width = sourceImage.getWidth();
            int height = sourceImage.getHeight();

            JSONObject item = new JSONObject();
            item.put("Base64", base64Str);
            item.put("Width", String.valueOf(width));
            item.put("Height", String.valueOf(height));
            item.put("Extension", ".jpg");
            item.put("Size", String.valueOf(bytes.length));
            sourceImages.add(item);

            //多选逻辑处理
            if (imageItems.size() < 1) {
                //从主线程调用UI操作
                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImagesCompleted(sourceImages);
                        DialogUtils.hideLoading();
                        actionCompleted();
                    }
                });
            } else {
                // Later images are processed by recursion on the same worker thread, so stack
                // depth grows with the number of selected images.
                fetchPhoto(imageItems.get(0));
            }
        }
    }

    /**
     * Sends one file with every PostData field to the PostUrl resolved through URLPath.getURLPath,
     * and asynchronously reports the result for the current queue position.
     */
    private void uploadData(byte[] bytes) {

        JSONObject headers = getData().getJSONObject("PostHeader");
        JSONObject params = getData().getJSONObject("PostData");
        // Code in PostData chooses the file part; the Code field itself is also sent as a form
        // field by the loop below.
        String key = params.getString("Code");

        String urlStr = URLPath.getURLPath(uploadUrl);
        MultipartBody.Builder body = new MultipartBody.Builder();
        body.setType(MultipartBody.FORM);

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each PostData value is cast to String, so every value in PostData must be a string.
            body.addFormDataPart(entry.getKey(), (String) entry.getValue());
        }

        // The file part is named by the Id field, e.g. Id "42" with an image code gives part "42"
        // with file name 42.jpg. Codes other than these two send the form fields with no file.
        if ("sdp_product_Image".equalsIgnoreCase(key)) {
            String id = params.getString("Id");
            body.addFormDataPart(id,
                    String.format("%s.jpg", id),
                    RequestBody.create(MediaType.parse("image/jpeg"), bytes));

        } else if ("sdp_product_Video".equalsIgnoreCase(key)) {
            String id = params.getString("Id");
            body.addFormDataPart(id,
                    String.format("%s.mp4", id),
                    RequestBody.create(MediaType.parse("video/mp4"), bytes));
        }
        RequestBody requestBody = body.build();

        //request请求构建
        Request.Builder request = new Request.Builder();
        request.url(urlStr);
        request.post(requestBody);
        // Each PostHeader entry becomes a request header, and each value is cast to String in the
        // same way as the form fields.
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), (String) entry.getValue());
        }
        Request okHttpRequest = request.build();


        OkHttpClient client = new OkHttpClient(); //创建OkhttpClient
        Call call = client.newCall(okHttpRequest);  //创建call
        // enqueue returns at once; OkHttp runs the callbacks on its own thread, which is why each
        // one hops to the UI thread.
        call.enqueue(new Callback() {  //执行请求
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                //在主线程中操作UI
                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // IsCompleted is 1 only when no paths remain in the queue. A failed upload
                        // does not stop the queue: fetchNextPhoto still moves on.
                        uploadFailed(1000, e.getMessage(), imageItems == null || imageItems.size() < 1);
                        fetchNextPhoto();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final int responseCode = response.code();
                // The body is read here, on the OkHttp thread, before moving to the UI thread.
                final String responseString = response.body().string();
                final String responseMessage = response.message();


                //在主线程中更新UI
                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body is reported with the HTTP status code and message instead
                        // of a parsed Code.
                        if (StringUtils.isEmpty(responseString)) {
                            uploadFailed(responseCode, responseMessage, imageItems == null || imageItems.size() < 1);
                            fetchNextPhoto();
                            return;
                        }

                        JSONObject responseObj = JSONObject.parseObject(responseString);
                        int code = responseObj.getIntValue("Code");
                        // The server signals success with Code 0; any other value is passed
                        // through to the page together with the server's Msg.
                        if (code != 0) {//如果请求的code不为零
                            uploadFailed(code, responseObj.getString("Msg"), imageItems == null || imageItems.size() < 1);
                            fetchNextPhoto();
                            return;
                        }
                        JSONObject data = responseObj.getJSONObject("Data");
                        JSONArray urls = new JSONArray();
                        // A single upload yields one URL, wrapped in an array so that Urls has the
                        // same shape in failure and success responses.
                        urls.add(data.getString("Url"));
                        uploadCompleted(urls, imageItems == null || imageItems.size() < 1);
                        fetchNextPhoto();
                    }
                });

            }
        });
    }

    /**
     * Goes on with the next selected image after an upload, whether it succeeded or failed, or
     * completes the action when none is left.
     */
    private void fetchNextPhoto() {
        if (imageItems != null && imageItems.size() >= 1) {

            // A new worker thread is used because this is called from the UI thread, and
            // fetchPhoto decodes and compresses bitmaps.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchPhoto(imageItems.get(0));
                }
            }).start();

        } else {
            actionCompleted();
        }
    }

    /**
     * Failures carry an empty Urls list, so the page always receives the field.
     */
    private void uploadFailed(int code, String msg, boolean isCompleted) {

        Resp resp = new Resp();
        resp.setCode(code);
        resp.setMsg(msg);
        resp.put("Urls", new ArrayList<String>());
        // Sent as 1 or 0, not as a boolean.
        resp.put("IsCompleted", isCompleted ? 1 : 0);

        evaluateCallbackWithResp(resp);
    }

    private void uploadCompleted(JSONArray urls, boolean isCompleted) {
        Resp resp = Resp.success();
        resp.put("Urls", urls);
        resp.put("IsCompleted", isCompleted ? 1 : 0);
        evaluateCallbackWithResp(resp);
    }

    /**
     * Used only in Base64 mode; the response holds every collected entry in the order the images
     * were processed.
     */
    private void loadImagesCompleted(JSONArray items) {
        Resp resp = Resp.success();
        resp.put("Images", items);
        evaluateCallbackWithResp(resp);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // The stored target fragment is cleared first on every result, whichever branch follows.
        AppUtils.getMainFragment().targetFragment = null;
        //请求成功
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
                //选择图片
                List<LocalMedia> lists = data.getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
                if (imageItems == null) {
                    // The list is created on first use, and new paths are appended after any
                    // already in it.
                    imageItems = new ArrayList<>();
                }
                for (LocalMedia info : lists) {
                    imageItems.add(info.getSandboxPath());
                }

                // A new array is started for this selection, with the queue size as its initial
                // capacity.
                sourceImages = new JSONArray(imageItems.size());

                if (imageItems != null && imageItems.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            fetchPhoto(imageItems.get(0));
                        }
                    }).start();
                }
            } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) {

                // Only the first selected video is read and uploaded.
                final List<String> videoItems = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);

                if (videoItems != null && videoItems.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file = new File(videoItems.get(0));
                                long fileLen = file.length();
                                // Videos are size-checked but not compressed; a SizeLimit of 0
                                // means no limit, as in compressImage. A missing SizeLimit throws
                                // here and is reported as a read failure.
                                if (maxFileSize > 0 && fileLen > maxFileSize) {
                                    AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadFailed(1000, "视频大小不能超过" + FileUtils.formatFileSize(maxFileSize), true);
                                            actionCompleted();
                                        }
                                    });

                                    return;

                                }
                                // The video is uploaded as read, with no compression; the form
                                // part is MP4 only if PostData's Code is the video code.
                                byte[] data = readFile(file);
                                uploadData(data);
                            } catch (final Exception e) {
                                e.printStackTrace();
                                //在主线程中执行UI操作
                                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFailed(1000, "文件读取失败", true);
                                        actionCompleted();
                                    }
                                });

                            }

                        }
                    }).start();
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE) {
                //拍照
                //发广播，通知图库更新
                AppUtils.getMainFragment().getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mFilePath)));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(mFilePath);
                            byte[] data = readFile(file);
                            uploadData(data);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadFailed(1000, "文件读取失败", true);
                                    actionCompleted();
                                }
                            });

                        }

                    }
                }).start();
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {

            // Only cancels from this action's own request codes end the action; other request
            // codes are ignored.
            if (requestCode == REQUEST_CODE_SELECT_IMAGE
                    || requestCode == REQUEST_CODE_SELECT_VIDEO
                    || requestCode == REQUEST_CODE_CAPTURE) {

                uploadFailed(0, "用户取消", true);
                actionCompleted();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.RequestPermissionCode.REQUEST_CAMERA: {
                // An empty grantResults array, which the system can return when a request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ToastUtils.show(getTargetFragment().getActivity(), "摄像头权限申请成功", Toast.LENGTH_LONG);
                    showDialog();
                } else {
                    // 权限被拒绝，需要让用户手动打开权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(getTargetFragment().getActivity());
                    builder.setTitle("摄像头权限申请");
                    builder.setMessage("请在应用设置-权限中开启摄像头权限");
                    builder.setCancelable(false);
                    builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //跳转到应用设置界面
                            Intent intent = new Intent();
                            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package",
                                    getTargetFragment().getActivity().getPackageName(), null));
                            getTargetFragment().getActivity().startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();

                    // The action ends as failed right away, while the settings dialog is still
                    // open, so granting the permission later does not resume this request.
                    uploadFailed(0, "摄像头权限不可用", true);
                    actionCompleted();
                }
                break;
            }
        }


    }


    @Override
    public boolean isAutomaticCompletion() {
        // Returns false: the methods here call actionCompleted themselves once their flow
        // finishes.
        return false;
    }
}
