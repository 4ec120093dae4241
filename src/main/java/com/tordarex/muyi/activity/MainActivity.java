/*
 * Shows the single MainFragment in R.id.fl_container, unless AppUtils.cover has a version newer
 * than the stored CoverVer, in which case GuideActivity is opened instead and this activity
 * finishes. Activity results and permission results reaching the activity are passed through
 * WebHandler to MainFragment's targetFragment, the page whose action started the request. When
 * there is no MainFragment or no target, nothing runs beyond the superclass call.
 */
package com.tordarex.muyi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.guide.GuideActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.webhandler.WebHandler;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 封面版本比已看过的新时先进引导页，引导页最后一张再回到这里
        if (AppUtils.cover != null && AppUtils.cover.getVersion() > SharedPreferencesUtils.getInt(Constants.Keys.CoverVer, 0)) {
            startActivity(new Intent(this, GuideActivity.class));
            // Finishing alone does not stop onCreate, so the return below is what keeps the layout
            // and fragment from being set up on an activity that is already closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // After a restore the fragment manager recreates MainFragment itself, so adding another
        // one here would stack a second copy.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, new MainFragment());
        }
    }

    /**
     * 由界面发起的请求（扫码、拍照、选视频、权限）结果交给发起它的页面上的动作；
     * 页面自己发起的请求由页面转交
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainFragment mainFragment = AppUtils.getMainFragment();
        if (mainFragment != null && mainFragment.targetFragment != null) {
            // targetFragment is read when the result arrives, so it must still point at the
            // requesting page until then.
            WebHandler.handler().onActivityResult(mainFragment.targetFragment, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainFragment mainFragment = AppUtils.getMainFragment();
        if (mainFragment != null && mainFragment.targetFragment != null) {
            WebHandler.handler().onRequestPermissionsResult(mainFragment.targetFragment, requestCode, permissions, grantResults);
        }
    }
}
