package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.tordarex.muyi.util.DialogUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

/**
 * Native graphics mode makes image decoding, Exif rotation, resizing and compression act on real
 * pixels, which the size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTestBase {
    private FragmentActivity main;
    private String host;
    /**
     * Written on MockWebServer's dispatcher thread and read on the test thread, hence a concurrent
     * list.
     */
    private final List<RecordedRequest> uploads = new CopyOnWriteArrayList<>();
    /**
     * Body of the answer to every /upload; tests overwrite it partway through so the following
     * uploads get Code 7.
     */
    private String uploadAnswer = "{\"Code\":0,\"Data\":{\"Url\":\"/u/1.jpg\"}}";

    @Before
    public void setUp() throws Exception {
        host = AppDriver.host(server);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // getPath includes any query string, so only a bare /upload is recorded.
                    if (request.getPath().equals("/upload")) {
                        uploads.add(request);
                        return new MockResponse().setBody(uploadAnswer);
                    }
                    // Paths are resolved from the working directory: /goods1.png reads
                    // stubs/server/files/goods1.png. A missing file answers 404, which the
                    // download-failure checks rely on.
                    Path file = Path.of("stubs/server/files", request.getPath().substring(1));
                    return Files.exists(file) ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)))
                            : new MockResponse().setResponseCode(404);
                } catch (Exception e) {
                    // A read failure answers 500 instead of ending the dispatch with an exception.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        // Installed before the main screen opens, so album saves go to this provider.
        HostMediaStore.install();
        main = AppDriver.startMain();
    }

    private String tap(String action, String data) {
        return AppDriver.tap(main, "mynet://" + action + "?Data=" + Uri.encode(data) + "&Callback=cb", 3000);
    }

    private static JSONObject resp(String script) {
        // Cuts the three characters "cb(" and the closing ")": cb({"Code":0}) parses as
        // {"Code":0}.
        return JSONObject.parseObject(script.substring(3, script.length() - 1));
    }

    /**
     * Builds absolute URLs on the test server as a JSON array: "a.png" gives ["<host>/a.png"].
     */
    private String urls(String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(host + "/" + name);
        }
        return JSONObject.toJSONString(urls);
    }

    @Test
    public void previewImageShowsTheIndexAndALongPressSavesToTheAlbum() {
        // Index 1 of two URLs selects the second image, hence the "2/2" counter checked below.
        tap("PreviewImage", "{\"Urls\":" + urls("goods1.png", "goods2.png") + ",\"Index\":1}");
        assertEquals("长按保存图片到相册", ShadowToast.getTextOfLatestToast());
        View viewer = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(viewer).contains("2/2"));
        ImageView shown = findImage(viewer);
        // The long press saves the shown image through HostMediaStore, which leaves a single entry
        // in external Pictures.
        shown.performLongClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Pictures").list().length);
    }

    private static ImageView findImage(View view) {
        // Takes only an ImageView whose drawable is a BitmapDrawable; ImageViews with other
        // drawables or none are passed over while the search goes depth-first.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void saveToAlbumSavesImagesOneAfterAnotherOrOneVideo() {
        tap("SaveToAlbum", "{\"Urls\":" + urls("goods1.png", "goods2.png") + "}");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Two URLs give two files, saved one after the other.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "Pictures").list().length);
        assertNull(AppDriver.dialog());
        // With the first URL answering 404, the failure text must show and then hide again.
        assertTrue(failsToDownload("SaveToAlbum", "{\"Urls\":" + urls("missing.png", "goods1.png") + "}"));

        // Album "muyi" with Type video puts the file under Movies/muyi, keeping the URL's file
        // name.
        tap("SaveToAlbum", "{\"Urls\":" + urls("sample.mp4") + ",\"Album\":\"muyi\",\"Type\":\"video\"}");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/muyi/sample.mp4").length() > 0);

        assertTrue(failsToDownload("SaveToAlbum", "{\"Urls\":" + urls("missing.mp4") + ",\"Type\":\"video\"}"));
        // An empty URL list must leave no dialog open.
        tap("SaveToAlbum", "{\"Urls\":[],\"Type\":\"video\"}");
        assertNull(AppDriver.dialog());
    }

    /** Taps, sees the download failure, and sees it hidden again after its time. */
    private boolean failsToDownload(String action, String data) {
        // Carries no Callback, and pumps only 500 ms so the failure text is seen before it hides.
        AppDriver.tap(main, "mynet://" + action + "?Data=" + Uri.encode(data), 500);
        boolean shown = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("下载失败");
        // Another 2 s lets the failure dialog's own timer close it.
        AppDriver.pump(2000);
        // True only if the text showed and no dialog remains afterwards.
        return shown && AppDriver.dialog() == null;
    }

    /** A MediaStore that takes no new row, as without the right to write the album. */
    public static class RefusingMediaStore extends HostMediaStore {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null Uri is what ContentResolver.insert then hands back to the app.
            return null;
        }
    }

    @Test
    public void saveToAlbumShowsTheFailureOfAnAlbumThatRefusesTheFile() {
        // Registering again under MediaStore.AUTHORITY replaces, for this test, the provider that
        // setUp installed.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        tap("SaveToAlbum", "{\"Urls\":" + urls("goods1.png") + "}");
        // A refused image save ends in a toast with no dialog left.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.dialog());
        // A refused video save instead shows its failure in a dialog, checked after 1 s.
        AppDriver.tap(main, "mynet://SaveToAlbum?Data=" + Uri.encode("{\"Urls\":" + urls("sample.mp4") + ",\"Type\":\"video\"}"), 1000);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("保存失败"));
        // Gives that dialog time to close before the test ends.
        AppDriver.pump(2000);
    }

    @Test
    public void theLoadingHudOfADestroyedActivityIsNotShownAgain() {
        ReflectionHelpers.setStaticField(DialogUtils.class, "LOADING_DAILOG", null); // none left by an earlier test
        // A plain Activity that owns the first loading dialog and is then destroyed.
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        DialogUtils.showLoading(gone.get());
        gone.pause().stop().destroy();
        // Showing the loading dialog again for main must build it on main rather than reuse the
        // one tied to the destroyed activity.
        DialogUtils.showLoading(main);
        AppDriver.pump(100);
        // The dialog's context wraps the activity it was built on, so the base context identifies
        // the owner.
        assertEquals(main, ((ContextWrapper) AppDriver.dialog().getContext()).getBaseContext());
        // Hides it so that no dialog carries over to the next test through the static field.
        DialogUtils.hideLoading();
    }

    @Test
    public void shareImageSavesCopiesTheTextAndOpensTheChooser() {
        tap("ShareImage", "{\"Urls\":" + urls("goods1.png", "goods2.png") + ",\"Desc\":\"好物\"}");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Desc is put on the clipboard.
        assertEquals("好物", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        // The share goes through a chooser; its EXTRA_INTENT holds the ACTION_SEND_MULTIPLE
        // intent, with one stream per image.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(failsToDownload("ShareImage", "{\"Urls\":" + urls("missing.png") + "}"));
        // With no Urls there is nothing to share, and no dialog must remain.
        tap("ShareImage", "{\"Desc\":\"无图\"}");
        assertNull(AppDriver.dialog());

        tap("ShareImage", "{\"Urls\":" + urls("sample.mp4") + ",\"Desc\":\"视频\",\"Type\":\"video\"}");
        // The video is saved under the Movies folder named in the assert before the share dialog
        // shows.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/商品图片/sample.mp4").exists());
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    /** Answers the album picker as PictureSelector does, with the picked files in its sandbox. */
    private void pickFromAlbum(String... names) throws Exception {
        Path[] files = new Path[names.length];
        for (int i = 0; i < names.length; i++) {
            // Names are files under stubs/server/files.
            files[i] = Path.of("stubs/server/files", names[i]);
        }
        pickFromAlbum(files);
    }

    private void pickInDialog(String item) {
        // PictureSelector ignores a second open within 600 ms by a static clock reading that
        // outlives the test whose clock it read
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1000L);
        // Picks the named item of the list dialog that shows, then pumps 200 ms so the picker or
        // camera intent gets started.
        ListViewPick.pick(AppDriver.dialog(), item);
        AppDriver.pump(200);
    }

    private void pickFromAlbum(Path... files) throws Exception {
        pickInDialog("从相册选择");
        // Takes the intent started for result by the dialog item, which the answer below goes back
        // to.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (Path file : files) {
            File copy = new File(main.getCacheDir(), file.getFileName().toString());
            // REPLACE_EXISTING lets the same name be picked again in a later round of the same
            // test.
            Files.copy(file, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            LocalMedia media = new LocalMedia();
            media.setSandboxPath(copy.getPath());
            picked.add(media);
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        // 3 s covers resizing, encoding and any uploads before the page's answer is read.
        AppDriver.pump(3000);
    }

    @Test
    public void chooseImageAsksForTheCameraThenReturnsAlbumImagesAsBase64() throws Exception {
        String data = "{\"Source\":\"Album\",\"Count\":2,\"SizeLimit\":0,\"WidthLimit\":100}";
        tap("ChooseImage", data);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(518, request.requestCode);
        // Answers with the same code and -1 (PERMISSION_DENIED), so the page must get the refusal
        // message.
        main.onRequestPermissionsResult(518, request.requestedPermissions, new int[]{-1});
        AppDriver.pump(200);
        assertEquals("摄像头权限不可用", resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript()).getString("Msg"));

        // With CAMERA granted at the application level, the source dialog shows at once; Source
        // Album offers a single item.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap("ChooseImage", data);
        assertEquals(1, ((AlertDialog) AppDriver.dialog()).getListView().getCount());
        pickFromAlbum("goods1.png", "goods2.png");
        JSONObject images = resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript()).getJSONObject("Data");
        assertEquals(2, images.getJSONArray("Images").size());
        JSONObject first = images.getJSONArray("Images").getJSONObject(0);
        assertEquals("100", first.getString("Width"));
        // goods1 scaled to WidthLimit 100 comes back as a 100x75 JPEG, so the source has a 4:3
        // shape.
        assertEquals("75", first.getString("Height"));
        assertEquals(".jpg", first.getString("Extension"));
        // Size must equal the number of bytes that the Base64 decodes to.
        assertEquals(String.valueOf(android.util.Base64.decode(first.getString("Base64"), 0).length), first.getString("Size"));

        // Count 2 reached PictureSelector as its maximum selection.
        assertEquals(2, SelectorProviders.getInstance().getSelectorConfig().maxSelectNum);
        assertEquals("用户取消", cancelCamera("ChooseImage", "{\"Source\":\"Camera\",\"Count\":1,\"SizeLimit\":0,\"WidthLimit\":100}"));

        tap("ChooseImage", "{\"Source\":\"Both\",\"Count\":1,\"SizeLimit\":0,\"WidthLimit\":100}");
        // Source Both offers two items; cancelling the dialog must report the cancel message to
        // the page.
        assertEquals(2, ((AlertDialog) AppDriver.dialog()).getListView().getCount());
        AppDriver.dialog().cancel();
        AppDriver.pump(100);
        assertEquals("用户取消", resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript()).getString("Msg"));
    }

    /** Opens the device's camera through the action's dialog, backs out of it and returns the page's answer. */
    private String cancelCamera(String action, String data) {
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Together with the activity below, this makes the app's capture intent resolve to an
        // activity.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        tap(action, data);
        pickInDialog("拍照");
        // Answers the capture with RESULT_CANCELED and no data, as backing out of a camera does.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppDriver.pump(200);
        return resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript()).getString("Msg");
    }

    @Test
    public void albumImagesAreTurnedByTheirExifOrientationBeforeResizing() throws Exception {
        File photo = new File(main.getCacheDir(), "turned.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A 400x300 JPEG tagged ORIENTATION_ROTATE_90 must come back upright as 300x400, which
            // WidthLimit 150 scales to 150x200.
            android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Files.copy(photo.toPath(), Path.of("target", "turned.jpg"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap("ChooseImage", "{\"Source\":\"Album\",\"Count\":1,\"SizeLimit\":0,\"WidthLimit\":150}");
        pickFromAlbum(Path.of("target", "turned.jpg"));
        JSONObject image = resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript())
                .getJSONObject("Data").getJSONArray("Images").getJSONObject(0);
        assertEquals("150", image.getString("Width"));
        assertEquals("200", image.getString("Height"));
    }

    @Test
    public void chooseImageWithPostDataUploadsEachImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap("ChooseImage", "{\"Source\":\"Album\",\"Count\":2,\"SizeLimit\":0,\"WidthLimit\":100,\"PostUrl\":\"/upload\","
                + "\"PostHeader\":{\"Token\":\"t\"},\"PostData\":{\"Code\":\"sdp_product_Image\",\"Id\":\"img\"}}");
        pickFromAlbum("goods1.png", "goods2.png");
        // Two images give two posts.
        assertEquals(2, uploads.size());
        // The final answer carries IsCompleted 1.
        assertEquals(1, resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript()).getJSONObject("Data").getIntValue("IsCompleted"));

        // a failed upload goes on with the images that are left
        uploadAnswer = "{\"Code\":7,\"Msg\":\"太大\"}";
        tap("ChooseImage", "{\"Source\":\"Album\",\"Count\":2,\"SizeLimit\":0,\"WidthLimit\":100,\"PostUrl\":\"/upload\","
                + "\"PostHeader\":{},\"PostData\":{\"Code\":\"sdp_product_Image\",\"Id\":\"img\"}}");
        pickFromAlbum("goods1.png", "goods2.png");
        // Both images are still posted after the first one fails: two more, four in all.
        assertEquals(4, uploads.size());
        JSONObject last = resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        assertEquals(7, last.getIntValue("Code"));
        // The final answer passes on the server's Code 7 and still carries IsCompleted 1.
        assertEquals(1, last.getJSONObject("Data").getIntValue("IsCompleted"));
    }

    @Test
    public void uploadPostsEachResizedImageAsMultipartAndPassesServerErrors() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String data = "{\"Source\":\"Album\",\"Count\":2,\"SizeLimit\":5000,\"WidthLimit\":200,\"PostUrl\":\"/upload\","
                + "\"PostHeader\":{\"Token\":\"t\"},\"PostData\":{\"Code\":\"sdp_product_Image\",\"Id\":\"img\"}}";
        tap("Upload", data);
        pickFromAlbum("goods1.png", "goods2.png");
        assertEquals(2, uploads.size());
        RecordedRequest post = uploads.get(0);
        // PostHeader entries are sent as request headers.
        assertEquals("t", post.getHeader("Token"));
        String body = post.getBody().readUtf8();
        assertTrue(body.contains("name=\"Code\"") && body.contains("sdp_product_Image"));
        // PostData's Code is sent as a form field, and its Id "img" names the file part, whose
        // filename is img.jpg.
        assertTrue(body.contains("name=\"img\"; filename=\"img.jpg\""));
        JSONObject last = resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        // Urls in the last answer is a one-element array holding the server's Url.
        assertEquals("[\"/u/1.jpg\"]", last.getJSONObject("Data").getString("Urls"));
        assertEquals(1, last.getJSONObject("Data").getIntValue("IsCompleted"));

        uploadAnswer = "{\"Code\":7,\"Msg\":\"太大\"}";
        tap("Upload", data);
        pickFromAlbum("goods1.png", "goods2.png");
        assertEquals(4, uploads.size());
        last = resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript());
        assertEquals(7, last.getIntValue("Code"));
        assertEquals("太大", last.getString("Msg"));
        // The maximum selection is still this test's Count of 2.
        assertEquals(2, SelectorProviders.getInstance().getSelectorConfig().maxSelectNum);
        // The same data with Source Camera must report the cancel message.
        assertEquals("用户取消", cancelCamera("Upload", data.replace("Album", "Camera")));
    }

    @Test
    public void uploadSendsOneVideoFromTheVideoPickerOrRefusesAnOversizedOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // %d takes SizeLimit, first 1000 and then 10.
        String data = "{\"Source\":\"Album\",\"Count\":1,\"SizeLimit\":%d,\"PostUrl\":\"/upload\",\"PostHeader\":{},"
                + "\"PostData\":{\"Code\":\"sdp_product_Video\",\"Id\":\"video\"}}";
        File video = new File(main.getCacheDir(), "sample.mp4");
        // Files.copy without REPLACE_EXISTING throws if the file is already in the cache dir.
        Files.copy(Path.of("stubs/server/files/sample.mp4"), video.toPath());
        // The same video is picked under each limit; the asserts expect the first round to upload
        // it and the second to refuse it with the 10B message.
        for (int limit : new int[]{1000, 10}) {
            tap("Upload", String.format(data, limit));
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            // Videos are picked through a different activity than images. It is started for result
            // and answered with a selectItems list of paths.
            assertEquals("com.lcw.library.imagepicker.activity.ImagePickerActivity", picker.getComponent().getClassName());
            ArrayList<String> picked = new ArrayList<>();
            picked.add(video.getPath());
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
            AppDriver.pump(2000);
        }
        assertEquals(1, uploads.size());
        // Id "video" names the file part, with filename video.mp4.
        assertTrue(uploads.get(0).getBody().readUtf8().contains("filename=\"video.mp4\""));
        assertEquals("视频大小不能超过10B", resp(shadowOf(AppDriver.page(main)).getLastEvaluatedJavascript()).getString("Msg"));
    }
}
