/*
 * Serves a request from web content to pick photos or a video and then either post them as
 * multipart uploads or hand images back as Base64. handle checks the camera permission; showDialog
 * then reads the limits, URL and PostData from the request and picks the image or video flow from
 * PostData's Code. Gallery images are queued in imageItems and processed one at a time on worker
 * threads by fetchPhoto, while camera shots and videos are read whole and uploaded directly. Each
 * upload result is posted to the UI thread and reported through evaluateCallbackWithResp.
 * fetchNextPhoto then moves on to the next queued image or calls actionCompleted.
 */
package com.tordarex.muyi.webhandler;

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
import android.provider.Settings;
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
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fields carry state between showDialog, the picker results and the worker threads; showDialog
 * sets the limits and the URL before any picker opens.
 */
public class UploadAction extends WebAction {

    public static final String MYUploadActionKey = "Upload";

    /**
     * Byte limit from SizeLimit: it is the target size for compressImage and the maximum video
     * file size, and a value of zero or less turns both checks off.
     */
    private Integer maxFileSize;
    /**
     * Width limit from WidthLimit, passed to ImageUtils.resizeToMaxWidth before compression.
     */
    private Integer maxWidthSize;
    /**
     * PostUrl from the request, resolved through URLPath.getURLPath each time an upload is built.
     */
    private String uploadUrl;
    /**
     * Output path that takePhoto chooses for the camera app; it is read back when
     * REQUEST_CODE_CAPTURE returns, so it must keep its value until then.
     */
    private String mFilePath;
    /**
     * Image info objects gathered when PostData is absent; they are handed to the page in one
     * callback once the queue is empty.
     */
    private JSONArray sourceImages;
    /**
     * Queue of gallery paths still to process. fetchPhoto removes the head before working on it,
     * so the size counts the images left after the current one.
     */
    private List<String> imageItems;

    /**
     * Request codes that onActivityResult uses to tell the picker, video and capture results
     * apart.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 660;
    private static final int REQUEST_CODE_SELECT_VIDEO = 661;
    private static final int REQUEST_CODE_CAPTURE = 662;
    private static final int REQUEST_CODE_PREVIEW = 670;


    @Override
    public void handle() {
        // The camera permission is requested only when it is missing and
        // PermissionUtils.showSavePic agrees. Otherwise the picker dialog opens at once. The
        // request code REQUEST_CAMERA must match the check in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(AppUtils.getMainFragment().getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED&&PermissionUtils.showSavePic(AppUtils.getMainFragment().getActivity()))
        {
            AppUtils.getMainFragment().targetFragment=getTargetFragment();
            ActivityCompat.requestPermissions(AppUtils.getMainFragment().getActivity(),new String[] {android.Manifest.permission.CAMERA}, Constants.RequestPermissionCode.REQUEST_CAMERA);
        }else{
            showDialog();
        }

    }
    /**
     * Copies the limits and upload URL from the request into fields, then branches on PostData's
     * Code, compared without regard to case. The image code opens the source chooser, the video
     * code opens the video picker, and any other code opens nothing.
     */
    private void showDialog(){
        String source=getData().getString("Source");
        Integer count=getData().getInteger("Count");
        Integer sizeLimit=getData().getInteger("SizeLimit");
        Integer widthLimit=getData().getInteger("WidthLimit");
        String _uploadUrl=getData().getString("PostUrl");
        Map _postData=(Map)getData().get("PostData");
        this.maxFileSize=sizeLimit;
        this.maxWidthSize=widthLimit;
        this.uploadUrl=_uploadUrl;
        String _code=(String)_postData.get("Code");
        if("sdp_product_Image".equalsIgnoreCase(_code))
        {
            chooseImage(getTargetFragment(),count,source);
        }else if("sdp_product_Video".equalsIgnoreCase(_code))
        {
            chooseVideo(getTargetFragment(),count);
        }
    }

    @Override
    public boolean isAutomaticCompletion() {
        // Returns false; the flows in this class call actionCompleted themselves when they end.
        return false;
    }
    /**
     * Builds a chooser whose rows depend on Source: "Camera" shows only the capture row, "Album"
     * only the gallery row, and any other value shows both.
     */
    private void chooseImage(SupportFragment target,int count,String source){
        List<String> _items=new ArrayList<>();
        if(source.equals("Camera")){
            _items.add("拍照");
        }else if(source.equals("Album")){
            _items.add("从相册选择");
        }else{
            _items.add("拍照");
            _items.add("从相册选择");
        }
        new AlertDialog.Builder(target.getActivity()).setItems(_items.toArray(new String[_items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the tapped row to a fixed case. With Source "Album" the single row has
                // index 0 and becomes case 1, the gallery. Otherwise index 0 is capture and index
                // 1 is gallery.
                switch (source.equals("Album") ? which + 1 : which) {
                    case 0:
                        // 拍照
                        PictureSelector.create(target)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        // The captured file is read on a new thread so file I/O
                                        // stays off the UI thread. The camera image is sent as it
                                        // is, without the resizing and compression that gallery
                                        // images get.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    File file = new File(result.get(0).getRealPath());
                                                    byte[] buffer = readFile(file);
                                                    uploadData(buffer);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A read failure ends the whole action with
                                                            // IsCompleted set, since nothing else is queued.
                                                            uploadFailed(1000, "文件读取失败",true);
                                                            actionCompleted();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancelling the camera replies with code 0 and ends the
                                        // action.
                                        uploadFailed(0, "用户取消", true);
                                        actionCompleted();
                                    }
                                });
                        break;

                    // No listener receives the gallery result here: forResult with
                    // REQUEST_CODE_SELECT_IMAGE sends it to onActivityResult, which queues the
                    // chosen images. At most count items can be picked.
                    case 1:
                        // 从相册选择
                        PictureSelector.create(target)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .isPreviewImage(true)//预览图片
                                .setSelectionMode(SelectModeConfig.MULTIPLE) // 多选
                                .setMaxSelectNum(count)
                                .isDisplayCamera(false)
                                .setSandboxFileEngine(new PermissionUtils.MeSandboxFileEngine())

                                .forResult(REQUEST_CODE_SELECT_IMAGE);
                        break;
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Dismissing the chooser without a choice counts as a cancel, so the page still
                // gets a reply.
                uploadFailed(0, "用户取消", true);
                actionCompleted();
            }
        }).show();

    }

    /**
     * Opens the video picker with the shared ImagePicker settings, limited to count items. The
     * selection comes back through onActivityResult under REQUEST_CODE_SELECT_VIDEO, where only
     * the first item is uploaded.
     */
    private void chooseVideo(SupportFragment target,int count){
        AppUtils.getMainFragment().targetFragment=target;
        initImagePicker();
        ImagePicker.getInstance()
                .setTitle("视频")
                .showImage(false)
                .showVideo(true)
                .setMaxCount(count)
                .start(AppUtils.getMainFragment().getActivity(), REQUEST_CODE_SELECT_VIDEO);
    }

    /**
     * Launches the system camera with a fixed output file and waits for REQUEST_CODE_CAPTURE; the
     * path is kept in mFilePath so onActivityResult can read the file back.
     */
    public void takePhoto(SupportFragment target,int count){
        AppUtils.getMainFragment().targetFragment=target;
        try{
            File _file=null;
            // From Android 10 the folder lives in the app-specific pictures directory; older
            // versions use a Pictures folder on shared external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //适配Android 10 创建文件夹
                _file=new File(target.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Pictures");
            } else {
                _file=new File(Environment.getExternalStorageDirectory(), "Pictures");
            }
            if (!_file.exists()) {
                _file.mkdir();
            }
            // A millisecond timestamp in the name keeps separate captures from overwriting each
            // other.
            mFilePath=_file.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri =null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(AppUtils.getMainFragment().getActivity(),
                        ImagePickerProvider.getFileProviderName(AppUtils.getMainFragment().getActivity()), new File(mFilePath));
            } else {
                imageUri = Uri.fromFile(new File(mFilePath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            AppUtils.getMainFragment().getActivity().startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        }catch (ActivityNotFoundException anf){
            anf.printStackTrace();
            uploadFailed(0, "无法使用相机", true);
            actionCompleted();
        }
    }
    /**
     * Opens the ImagePicker gallery for images only, limited to count items; its result arrives in
     * onActivityResult under REQUEST_CODE_SELECT_IMAGE.
     */
    public void getPhotoFromAlbum(SupportFragment target,int count){
        AppUtils.getMainFragment().targetFragment=target;
        initImagePicker();
        ImagePicker.getInstance()
                .setTitle("照片")
                .showImage(true)
                .showVideo(false)
                .setMaxCount(count)
                .start(AppUtils.getMainFragment().getActivity(), REQUEST_CODE_SELECT_IMAGE);

    }


    /**
     * Base settings shared by the ImagePicker flows: the camera tile off, setSingleType on and
     * GlideLoader for thumbnails. Each caller then sets its own title, media type and count.
     */
    private void initImagePicker(){
        ImagePicker.getInstance()
                .setTitle("标题")
                .showCamera(false)
                .setSingleType(true)
                .setImageLoader(new GlideLoader());
    }

    /**
     * Searches JPEG quality by halving the range, aiming for output between 90% and 100% of
     * maxFileSize, for at most six tries; the last attempt is returned even if it misses the
     * window. Example with a limit of 100000 bytes: quality 50 gives 150000 bytes, too big, so the
     * range becomes 0–50. Quality 25 gives 70000, below 90000, so it becomes 25–50. Quality 37
     * gives 95000 and the loop stops.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer=null;
        if(maxFileSize>0){
            int _minQuality=0;
            int _maxQuality=100;
            for (int i = 0; i < 6; i++) {
                int _midQuality=(_maxQuality+_minQuality)/2;
                // The stream is reset on each try so the buffer holds only this quality's output.
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG,_midQuality, baos);
                buffer=baos.toByteArray();
                if(buffer.length<(maxFileSize*0.9)){
                    // too small
                    _minQuality=_midQuality;
                }else if(buffer.length>maxFileSize){
                    // too big
                    _maxQuality=_midQuality;
                }else{
                    break;
                }
            }
        }else{
            // With no limit the image is encoded once at full quality.
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            buffer=baos.toByteArray();
        }
        return buffer;
    }

    /**
     * Returns the whole file as a byte array; camera shots and videos are uploaded from it without
     * re-encoding.
     */
    private byte[] readFile(File file) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try(FileInputStream fis = new FileInputStream(file)){
            byte[] buffer = new byte[1024];
            int length=0;
            // Reads in 1 KB chunks until read returns -1 at end of file. The whole file is held
            // in memory, and the stream is closed.
            while((length=fis.read(buffer))>0){
                os.write(buffer, 0, length);
            }
        }
        return os.toByteArray();
    }
    /**
     * Runs on a worker thread. Decodes one queued image, rotates it by the degrees
     * ImageUtils.getImageDegrees reports, scales it to maxWidthSize and compresses it. It then
     * either uploads it or, when there is no PostData, adds its Base64 form to sourceImages.
     */
    private void fetchPhoto(String file){
        // Removing the path first means the queue size already leaves out this image, which the
        // IsCompleted flag in uploadData depends on.
        imageItems.remove(file);
        Bitmap _bmp=BitmapFactory.decodeFile(file);
        int _degree=ImageUtils.getImageDegrees(file);
        if(_degree!=0){
            _bmp=ImageUtils.rotateImage(_bmp,_degree);
        }

        Bitmap _bmpNew=ImageUtils.resizeToMaxWidth(_bmp,maxWidthSize);
        byte[] content=compressImage(_bmpNew);
        // With PostData the upload callback moves the queue on through fetchNextPhoto; without it
        // this method calls itself directly.
        if(getData().getJSONObject("PostData")!=null) {
            uploadData(content);
        }else {
            String _base64Content = Base64.encodeToString(content, Base64.DEFAULT);
            int _width = _bmpNew.getWidth();
            int _height = _bmpNew.getHeight();

            JSONObject _imgInfo = new JSONObject();
            _imgInfo.put("Base64", _base64Content);
            // Width, height and size are sent as strings, not numbers.
            _imgInfo.put("Width", String.valueOf(_width));
            _imgInfo.put("Height", String.valueOf(_height));
            _imgInfo.put("Extension", ".jpg");
            _imgInfo.put("Size", String.valueOf(content.length));

            sourceImages.add(_imgInfo);
            // After the last image, the collected list goes out once on the UI thread; then the
            // loading indicator is hidden and the action ends.
            if(imageItems.size()<1){
                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImagesCompleted(sourceImages);
                        DialogUtils.hideLoading();
                        actionCompleted();
                    }
                });
            }else{
                // The recursion stays on the same worker thread, one stack frame per remaining
                // image.
                fetchPhoto(imageItems.get(0));
            }
        }
    }


    /**
     * Posts one file as a multipart form to the resolved PostUrl and reports the outcome on the UI
     * thread. Each call builds its own OkHttpClient with a 60-second read timeout.
     */
    private void uploadData(byte[] content){

        JSONObject _reqHeader = getData().getJSONObject("PostHeader");
        JSONObject _reqData = getData().getJSONObject("PostData");
        String _code=_reqData.getString("Code");
        String _targetUrl = URLPath.getURLPath(this.uploadUrl);


        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Every PostData entry, Code and Id included, becomes a text field, and each value is cast
        // to String.
        for(Map.Entry<String, Object> _param : _reqData.entrySet()) {

            String _key = _param.getKey();
            String _value = (String)_param.getValue();
            builder.addFormDataPart(_key, _value);
        }

        // The file part is named after PostData's Id. For example, Id "cover" with the image code
        // gives the field cover and the file name cover.jpg sent as image/jpeg, while the video
        // code gives cover.mp4 sent as video/mp4.
        if("sdp_product_Image".equalsIgnoreCase(_code))
        {
            String _fieldName=_reqData.getString("Id");
            String _newFileName=String.format("%s.jpg",_fieldName);
            MediaType mediaType = MediaType.parse("image/jpeg");
            builder.addFormDataPart(_fieldName, _newFileName, RequestBody.create(mediaType, content));
        }else if("sdp_product_Video".equalsIgnoreCase(_code))
        {
            String _fieldName=_reqData.getString("Id");
            String _newFileName=String.format("%s.mp4",_fieldName);
            MediaType mediaType = MediaType.parse("video/mp4");
            builder.addFormDataPart(_fieldName, _newFileName, RequestBody.create(mediaType, content));
        }

        MultipartBody body = builder.build();

        Request.Builder reqBuild = new Request.Builder();
        reqBuild.url(_targetUrl);
        reqBuild.post(body);

        // Every PostHeader entry is added as a request header, with the same String cast.
        for(Map.Entry<String, Object> header : _reqHeader.entrySet()) {
            String _key = header.getKey();
            String _value = (String)header.getValue();
            reqBuild.addHeader(_key, _value);
        }

        Request request = reqBuild.build();
        OkHttpClient httpClient=new  OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();

        // enqueue runs the call on OkHttp's own threads, so both callbacks switch to the UI thread
        // before replying to the page.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // IsCompleted is 1 when the queue is empty or was never created, as for
                        // camera shots and videos. Example: with two gallery images, the first
                        // reply carries 0 and the second carries 1.
                        uploadFailed(1000, e.getMessage(),imageItems==null||imageItems.size()<1);
                        fetchNextPhoto();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode=response.code();
                // The body is read here on the network thread because reading it is network I/O,
                // which must stay off the UI thread.
                String responseString=response.body().string();
                String message=response.message();
                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body counts as a failure and is reported with the HTTP status
                        // code and message.
                        if(StringUtils.isEmpty(responseString)){
                            uploadFailed(responseCode,message,imageItems==null||imageItems.size()<1);
                            fetchNextPhoto();
                            return;
                        }
                        JSONObject result = JSONObject.parseObject(responseString);
                        int _respCode=result.getIntValue("Code");
                        // The JSON Code field must be 0 for success; otherwise its Msg is passed
                        // on to the page.
                        if(_respCode!=0){
                            uploadFailed(_respCode,result.getString("Msg"),imageItems==null||imageItems.size()<1);
                            fetchNextPhoto();
                            return;
                        }
                        JSONObject _data = result.getJSONObject("Data");
                        JSONArray _urls=new JSONArray();
                        // Only Data.Url is taken, wrapped in a one-element array, so each reply
                        // covers one file.
                        _urls.add(_data.getString("Url"));
                        uploadCompleted(_urls,imageItems==null||imageItems.size()<1);
                        fetchNextPhoto();
                    }
                });
            }
        });
    }
    /**
     * Goes on with the next queued image after an upload, whether it succeeded or failed, or
     * completes the action when none is left.
     */
    private void fetchNextPhoto(){
        if(imageItems==null||imageItems.size()<1){
            actionCompleted();
            return;
        }
        // This runs on the UI thread, so decoding and compressing the next image moves to a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPhoto(imageItems.get(0));
            }
        }).start();
    }
    /**
     * Reports all gathered Base64 images under Images in one success reply.
     */
    private void loadImagesCompleted(JSONArray imgs){
        Resp _resp= Resp.success();
        _resp.put("Images",imgs);
        evaluateCallbackWithResp(_resp);
    }
    /**
     * Reports one uploaded URL; IsCompleted 1 marks the last reply of the batch.
     */
    private void uploadCompleted(JSONArray urls,boolean isCompleted){
        Resp _resp=Resp.success();
        _resp.put("Urls",urls);
        _resp.put("IsCompleted",isCompleted?1:0);
        evaluateCallbackWithResp(_resp);
    }
    /**
     * Failure replies keep the same shape as successes, with an empty Urls list, so the page can
     * read both the same way; cancellations use code 0.
     */
    private void uploadFailed(int code,String message,boolean isCompleted){
        Resp _resp=new Resp();
        _resp.setCode(code);
        _resp.setMsg(message);
        _resp.put("Urls",new ArrayList<>());
        _resp.put("IsCompleted",isCompleted?1:0);
        evaluateCallbackWithResp(_resp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The target fragment stored before a picker or permission request is cleared as soon as
        // any result comes back.
        AppUtils.getMainFragment().targetFragment=null;
        if(resultCode==Activity.RESULT_OK){
            if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
                // The gallery returns LocalMedia items; the queue holds their sandbox paths, which
                // fetchPhoto decodes by file path.
                List<LocalMedia> result = data.getParcelableArrayListExtra("extra_result_media");

                imageItems=new ArrayList<>();
                for(LocalMedia _resItem:result){
                    imageItems.add(_resItem.getSandboxPath());
                }

                // Only the first image is started here, on a worker thread; later images follow
                // from the upload callbacks or from fetchPhoto itself.
                sourceImages = new JSONArray(imageItems.size());
                if (imageItems!=null&&imageItems.size()>0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            fetchPhoto(imageItems.get(0));
                        }
                    }).start();
                }
            }else if(requestCode==REQUEST_CODE_SELECT_VIDEO){
                // The video picker returns plain file paths under selectItems.
                List<String> videoItems = data.getStringArrayListExtra("selectItems");
                if (videoItems!=null&&videoItems.size()>0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file = new File(videoItems.get(0));
                                // The size is checked before reading, so an oversized video is
                                // never loaded into memory; a limit of zero or less means no
                                // limit, as in compressImage. Only the first selected video is
                                // uploaded.
                                if(maxFileSize>0&&file.length()>maxFileSize){
                                    AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadFailed(1000, "视频大小不能超过"+FileUtils.formatFileSize(maxFileSize),true);
                                            actionCompleted();
                                        }
                                    });
                                    return;
                                }
                                byte[] buffer = readFile(file);
                                uploadData(buffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFailed(1000, "文件读取失败",true);
                                        actionCompleted();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
            else if (requestCode == REQUEST_CODE_CAPTURE) {
                // Asks the media scanner to index the new photo so it shows up in galleries; the
                // upload then reads the file from mFilePath.
                AppUtils.getMainFragment().getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse("file://" + mFilePath)));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(mFilePath);
                            byte[] buffer = readFile(file);
                            uploadData(buffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadFailed(1000, "文件读取失败",true);
                                    actionCompleted();
                                }
                            });
                        }
                    }
                }).start();
            }

        }else if(resultCode==Activity.RESULT_CANCELED){
            // Only this action's request codes get a cancel reply; cancelled results for other
            // codes are ignored.
            if (requestCode==REQUEST_CODE_SELECT_IMAGE
                    ||requestCode==REQUEST_CODE_SELECT_VIDEO
                    ||requestCode==REQUEST_CODE_CAPTURE) {
                //取消选择
                uploadFailed(0, "用户取消", true);
                actionCompleted();
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (requestCode == Constants.RequestPermissionCode.REQUEST_CAMERA) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Once the permission is granted, the chooser opens straight away and the flow
                // that handle began carries on.
                ToastUtils.show(getTargetFragment().getActivity(), "摄像头权限申请成功", Toast.LENGTH_LONG);
                showDialog();
            } else {
                // On denial the action fails at once; the settings dialog only offers a way to
                // grant the permission for a later try, and neither button resumes this flow.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getTargetFragment().getActivity());
                dialog.setTitle("摄像头权限申请");
                dialog.setMessage("请在应用设置-权限中开启摄像头权限");
                dialog.setCancelable(false);
                dialog.setPositiveButton("前往设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getTargetFragment().getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getTargetFragment().getActivity().startActivity(intent);
                            }
                        });
                dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                uploadFailed(0, "摄像头权限不可用", true);
                actionCompleted();
            }
        }
    }
}
