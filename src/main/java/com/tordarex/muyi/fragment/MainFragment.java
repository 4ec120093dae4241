/*
 * Builds the bottom tab bar. Each Tabs.Item gets a TabFragment in fl_tab_container and an
 * equal-width TextView in ll_tabbar, and only the selected fragment is shown. The tab list comes
 * from the JSON saved under Constants.Keys.Tab, otherwise from AppUtils.tabs. It is rebuilt when a
 * LOAD_TAB_ACTION local broadcast carries new JSON in its ACTION_ATTACH_DATA extra. The fragment
 * registers itself in AppUtils, so MainActivity and page actions can reach targetFragment,
 * presentFragment, switchTabbar and dismissFragment.
 */
package com.tordarex.muyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.R;
import com.tordarex.muyi.model.Tabs;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.URLPath;
import com.tordarex.muyi.webhandler.WebAction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 主界面：底部标签栏，每个标签一个 TabFragment
 */
public class MainFragment extends SupportFragment {
    /**
     * 由界面发起请求的动作所在的页面，界面的结果交给它
     */
    public SupportFragment targetFragment;
    /**
     * 以 Present 打开的页面
     */
    public SupportFragment presentFragment;

    private LinearLayout tabBar;
    /**
     * Entry i matches tabBar child i; showTab relies on this pairing when it recolours titles.
     */
    private final List<TabFragment> tabFragments = new ArrayList<>();
    /**
     * Kept across reloads so the same tab stays selected if the new bar still has it.
     */
    private int currentIndex;

    private final BroadcastReceiver loadTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null Tabs value is handled by loadTabs as an empty bar.
            loadTabs(JSONObject.parseObject(intent.getStringExtra(Intent.ACTION_ATTACH_DATA), Tabs.class));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the view exists, so that AppUtils.getMainFragment returns
        // this fragment as early as possible.
        AppUtils.setMainFragment(this);
        // The receiver is registered with LocalBroadcastManager, so it gets only broadcasts sent
        // within the app, and it stays registered until onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loadTabReceiver,
                new IntentFilter(Constants.Keys.LOAD_TAB_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        tabBar = view.findViewById(R.id.ll_tabbar);
        // SetTab 保存的标签栏优先于服务器给的
        String savedTab = SharedPreferencesUtils.getString(Constants.Keys.Tab, null);
        // An empty saved string is treated like no saved value and falls back to AppUtils.tabs.
        loadTabs(StringUtils.isNotEmpty(savedTab) ? JSONObject.parseObject(savedTab, Tabs.class) : AppUtils.tabs);
        return view;
    }

    private void loadTabs(Tabs tabs) {
        // Old fragments are removed and new ones added in one transaction, so the old and new
        // pages never sit side by side.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (TabFragment fragment : tabFragments) {
            transaction.remove(fragment);
        }
        tabFragments.clear();
        tabBar.removeAllViews();
        // A null Tabs or a null item list gives an empty bar with no fragments.
        List<Tabs.Item> items = tabs != null && tabs.getItems() != null ? tabs.getItems() : new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Relative item URLs are resolved against the host by URLPath; absolute ones pass
            // through unchanged.
            TabFragment fragment = TabFragment.newInstance(URLPath.getURLPath(items.get(i).getUrl()));
            tabFragments.add(fragment);
            transaction.add(R.id.fl_tab_container, fragment);

            TextView tab = new TextView(getContext());
            tab.setText(items.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            // The loop variable is copied into a final local so each click listener keeps its own
            // index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // A width of 0 with weight 1 splits the bar evenly, so 4 items each get a quarter.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // commitNow adds the fragments synchronously, so the show and hide calls in showTab act on
        // fragments that are already attached.
        transaction.commitNow();
        // Clamps the old selection to the new bar. For example, tab 3 with 2 new items gives
        // min(3, 1) = 1, and 0 items gives min(3, 0) = 0, where showTab does nothing.
        showTab(Math.min(currentIndex, Math.max(items.size() - 1, 0)));
    }

    private void showTab(int index) {
        currentIndex = index;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Exactly one fragment is shown and every other one is hidden, and each title is coloured
        // to match.
        for (int i = 0; i < tabFragments.size(); i++) {
            if (i == index) {
                transaction.show(tabFragments.get(i));
            } else {
                transaction.hide(tabFragments.get(i));
            }
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.tab_selected : R.color.tab_normal));
        }
        transaction.commitNow();
    }

    public void presentFragment(SupportFragment fragment) {
        // Only the latest presented fragment is remembered, and dismissFragment pops only that
        // one.
        presentFragment = fragment;
        start(fragment);
    }

    public void dismissFragment(Runnable afterDismiss) {
        if (presentFragment != null) {
            presentFragment.pop();
            presentFragment = null;
        }
        // afterDismiss runs whether or not anything was presented, right after pop is called.
        if (afterDismiss != null) {
            afterDismiss.run();
        }
    }

    /**
     * 切到第 index 个标签，Url 不空时在其中打开，再回调该页的 callback
     */
    public void switchTabbar(int index, String url, String callback) {
        // An out-of-range index returns without showing a tab or calling the callback.
        if (index < 0 || index >= tabFragments.size()) {
            return;
        }
        showTab(index);
        TabFragment fragment = tabFragments.get(index);
        if (StringUtils.isNotEmpty(url)) {
            // Through WebFragment.loadUrl, the new URL is also stored in the arguments, so a
            // recreated view reopens it.
            fragment.loadUrl(url);
        }
        // The success callback is evaluated in the switched-to tab's WebView, not in the page that
        // asked for the switch.
        WebAction action = new WebAction();
        action.setTargetWebView(fragment.getWebView());
        action.setCallback(callback);
        action.evaluateCallbackSuccess();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loadTabReceiver);
        super.onDestroy();
    }
}
