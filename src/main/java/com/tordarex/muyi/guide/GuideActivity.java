/*
 * Builds the full-screen guide pager with one GuideFragment per image in AppUtils.cover. The pages
 * are served by a FragmentPagerAdapter, animated by DepthPageTransformer, and tracked by a page
 * indicator bound to the same pager. AppUtils.cover must already hold its images before this
 * activity starts.
 */
package com.tordarex.muyi.guide;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.StatusBarUtils;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        StatusBarUtils.setStatusBarLayoutStyle(this);

        mViewPager = findViewById(R.id.viewpager);
        int size = AppUtils.cover.getImages().size();

        for (int i = 0; i < size; i++) {
            GuideFragment fragment = new GuideFragment();
            fragment.setImageUrl(AppUtils.cover.getImages().get(i));
            // Only index size − 1 gets a click handler. With three images, pages 0 and 1 are
            // passive and page 2 leaves the guide. With zero images no page exists, so no tap can
            // leave.
            fragment.setImageClickEnabled(i == (size - 1));
            mFragment.add(fragment);
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }
        };
        // Passing true reverses the drawing order, so the lower-index page draws on top and slides
        // over the next page, which the transformer holds in place.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(mAdapter);


        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setViewPager(mViewPager);
    }
}
