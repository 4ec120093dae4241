/*
 * Stand-in for the Transferee image viewer (com.hitomi.tilibrary), which no registry here serves:
 * a full-screen pager of the images, loaded by Glide with the placeholders, the index indicator
 * and a spinner per page; a long press hands the page's ImageView to the listener, a tap closes.
 */
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class Transferee {
    private final Context context;
    private TransferConfig config;
    private Dialog dialog;

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int pos);
    }

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    /**
     * No transition animation plays here, unlike Transferee, which enlarges the tapped thumbnail
     * into the full-screen image and shrinks it back on close.
     */
    public void show() {
        final FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(context);
        final FrameLayout[] pages = new FrameLayout[config.sourceImageList.size()];
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                pages[position] = new FrameLayout(context);
                container.addView(pages[position]);
                if (!config.justLoadHitImage || position == pager.getCurrentItem()) {
                    load(position, pages[position]);
                }
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages[position] = null;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (config.indexIndicator != null) {
                    config.indexIndicator.onShow(position, pages.length);
                }
                if (pages[position] != null && pages[position].getChildCount() == 0) {
                    load(position, pages[position]);
                }
            }
        });
        root.addView(pager);
        if (config.indexIndicator != null) {
            config.indexIndicator.attach(root);
            config.indexIndicator.onShow(config.nowThumbnailIndex, pages.length);
        }
        pager.setCurrentItem(config.nowThumbnailIndex, false);

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
    }

    private void load(final int position, FrameLayout page) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView);
        final View progress = config.progressIndicator != null ? config.progressIndicator.attach(page) : null;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (config.longClickListener != null) {
                    config.longClickListener.onLongClick(imageView, position);
                }
                return true;
            }
        });
        String url = config.sourceImageList.get(position);
        Glide.with(context).load(url)
                .placeholder(config.missPlaceHolder)
                .error(config.errorPlaceHolder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hide(progress);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hide(progress);
                        return false;
                    }
                })
                .into(imageView);
    }

    private static void hide(View progress) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
