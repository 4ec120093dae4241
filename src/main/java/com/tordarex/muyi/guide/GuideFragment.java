/*
 * Shows one guide image, which Glide loads into the fragment's ImageView. GuideActivity sets the
 * URL and the click flag through the setters right after construction, before the view exists, and
 * onActivityCreated reads them. The saved state keeps both for a fragment that the system
 * re-creates, as after a rotation. When clicking is enabled, a tap opens MainActivity, stores the
 * current cover version under the CoverVer key, and finishes the hosting activity.
 */
package com.tordarex.muyi.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.tordarex.muyi.R;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Constants;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;

public class GuideFragment extends Fragment {
    private View view;
    private ImageView mImageView;
    private String imageUrl;
    private boolean imageClickEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guide, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("imageUrl");
            imageClickEnabled = savedInstanceState.getBoolean("imageClickEnabled");
        }

        // The view field is assigned in onCreateView, which runs before this callback, so this
        // lookup searches the inflated layout.
        mImageView = view.findViewById(R.id.imageView);
        if (imageClickEnabled) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);

                    SharedPreferencesUtils.putInt(Constants.Keys.CoverVer, AppUtils.cover.getVersion());
                    // Finishing removes the guide from the back stack, so Back from MainActivity
                    // does not return to it.
                    getActivity().finish();
                }
            });
        }
        // Glide.with(this) ties the load to this fragment's lifecycle, so a load still pending
        // when the fragment is destroyed is cleared.
        Glide.with(this).load(imageUrl).into(mImageView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
        outState.putBoolean("imageClickEnabled", imageClickEnabled);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageClickEnabled(boolean imageClickEnabled) {
        this.imageClickEnabled = imageClickEnabled;
    }
}
