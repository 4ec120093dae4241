/*
 * Drives a first run of the app on Robolectric and prints each screen it reaches. start opens
 * SplashActivity, clicks agree in the consent dialog, then follows each activity the app starts
 * through AppDriver.awaitStarted and launch. It pages a GuideActivity to its last image, and stops
 * at the first other activity that is still open. On the main screen it taps the links from -Dtap,
 * or those scraped from the shown page. After each tap answerAsTheUser grants permissions and
 * picks the -Dchoose item, and show prints the screen and saves a PNG under target/run. The fields
 * persist across calls, so only new requests and scripts get reported.
 */
package com.tordarex.muyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as a first-time user on the Robolectric host, against the server the manifest
 * names (stubs/server), and taps the links of -Dtap (or every link of the first page).
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Counts calls to show; it numbers both the printed screens and the screenN.png files, so each
     * picture matches its printed screen.
     */
    private int screens;
    /**
     * Callback object of the last JavaScript evaluation printed. show compares against it by
     * identity, so the same evaluation is not printed twice.
     */
    private Object lastScript;
    /**
     * Last permission request already answered, so a request that is still the latest after a
     * later tap is not granted again.
     */
    private ShadowActivity.PermissionsRequest lastRequest;

    @Test
    public void start() throws Exception {
        HostMediaStore.install();
        // setup runs create, start and resume; the pump then gives the splash time to show its
        // first-launch dialog.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.pump(500);
        show(activity, "first launch");
        // Expects the consent dialog to be showing, since AppDriver.dialog returns null when none
        // shows.
        AppDriver.dialog().findViewById(R.id.btn_agree).performClick();
        System.out.println("tap: 同意 (agree)");
        Intent intent;
        // Each round waits up to 30 s of pumped time for the next activity the app starts; a null
        // intent ends the chain.
        while ((intent = AppDriver.awaitStarted(30000)) != null) {
            System.out.println("started: " + intent);
            activity = AppDriver.launch(intent);
            AppDriver.pump(1000);
            show(activity, "started");
            if (activity instanceof GuideActivity) {
                ViewPager pager = activity.findViewById(R.id.viewpager);
                // Jumps to the guide's last page without smooth scrolling, so the page is current
                // at once.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                AppDriver.pump(500);
                show(activity, "guide, last page");
                View image = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                        .getItem(pager.getAdapter().getCount() - 1).getView().findViewById(R.id.imageView);
                // Tapping the last page's image is the step expected to start the next activity,
                // which the loop then waits for.
                image.performClick();
                System.out.println("tap: last guide image");
            } else if (!activity.isFinishing()) {
                break;
            }
        }
        // Ends without tapping when the chain did not reach a fragment activity that shows a page.
        if (!(activity instanceof FragmentActivity) || AppDriver.page((FragmentActivity) activity) == null) {
            System.out.println("no main screen");
            return;
        }
        FragmentActivity main = (FragmentActivity) activity;
        List<String> links = new ArrayList<>();
        String tap = System.getProperty("tap", "");
        if (!tap.trim().isEmpty()) {
            for (String link : tap.trim().split("\\s+(?=mynet://)")) {
                links.add(link);
            }
        } else {
            links.addAll(linksOf(shadowOf(AppDriver.page(main)).getLastLoadedUrl()));
        }
        for (String link : links) {
            System.out.println("\ntap: " + link);
            // Each tap pumps 3 s so the app's work and any JavaScript answer finish before the
            // user's turn.
            AppDriver.tap(main, link, 3000);
            answerAsTheUser(main);
            List<Intent> started = new ArrayList<>();
            Intent next;
            // getNextStartedActivity pops the most recent start first, so inserting each at the
            // front prints them in the order they were started.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(0, next);
            }
            for (Intent each : started) {
                System.out.println("started: " + each + (each.getData() != null ? " " + each.getDataString() : "") + " " + each.getExtras());
            }
            // The clip stays after it is set, so it is printed again after every later tap as
            // well.
            ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
            }
            show(main, "after tap");
        }
    }

    /**
     * The user's part: allows a permission the app asks for, and in a list dialog picks the item
     * that -Dchoose names.
     */
    private void answerAsTheUser(FragmentActivity main) {
        // Robolectric keeps returning the last request, so only a request object not answered yet
        // is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null && request != lastRequest) {
            lastRequest = request;
            System.out.println("user allows: " + Arrays.toString(request.requestedPermissions));
            // Granting at the application level makes the app's later permission checks pass.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // answered as the system's permission screen answers, which also ends the request
            Intent granted = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]);
            // Answers the permission screen that was started for result. The int array is all
            // zeros, and PERMISSION_GRANTED is 0, so every permission reads as granted.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, granted);
            AppDriver.pump(1000);
        }
        // With the default empty -Dchoose, only a list item whose text is empty could match, so
        // normally nothing is picked.
        String choose = System.getProperty("choose", "");
        // pick returns false when no list dialog shows or no item matches, and the pump is skipped
        // then.
        if (ListViewPick.pick(AppDriver.dialog(), choose)) {
            System.out.println("user picks: " + choose);
            AppDriver.pump(1000);
        }
    }

    private void show(Activity activity, String when) throws Exception {
        screens++;
        System.out.println("== screen " + screens + " (" + when + "): " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        // Visible texts of the activity window, collected depth-first.
        System.out.println("   texts: " + AppDriver.texts(activity.getWindow().getDecorView()));
        Dialog dialog = AppDriver.dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
        }
        // The latest toast stays in the shadow, so the same toast is printed on later screens
        // until another one replaces it.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The guide's pager fragments are not web pages, and page() would then search the main
        // fragment's tabs, so guides are left out here.
        if (activity instanceof FragmentActivity && !(activity instanceof GuideActivity)) {
            WebView page = AppDriver.page((FragmentActivity) activity);
            if (page != null) {
                System.out.println("   page: " + shadowOf(page).getLastLoadedUrl());
                // every evaluation comes with a new callback object
                Object script = shadowOf(page).getLastEvaluatedJavascriptCallback();
                // Prints the script only when its callback object differs from the last one
                // printed.
                if (script != null && script != lastScript) {
                    System.out.println("   javascript: " + shadowOf(page).getLastEvaluatedJavascript());
                    lastScript = script;
                }
            }
        }
        File dir = new File("target/run");
        dir.mkdirs();
        // Draws the dialog's window when one shows, otherwise the activity's. A root that has no
        // size yet gets no picture, but it still uses up a screen number.
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // The class runs native graphics mode, so drawing gives real pixels. PNG is lossless
            // and ignores the quality value of 100.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "screen" + screens + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png);
        }
    }

    private static List<String> linksOf(String pageUrl) throws Exception {
        List<String> links = new ArrayList<>();
        try (InputStream in = new URL(pageUrl).openStream()) {
            Matcher m = Pattern.compile("href=\"(mynet://[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                links.add(Html.fromHtml(m.group(1)).toString());
            }
        }
        return links;
    }
}
