/*
 * Loads a drawable resource asynchronously with Glide and sets it as the background of a given
 * RelativeLayout once it is ready. One variant ties the request to a Fragment and the other to a
 * FragmentActivity, so Glide follows that owner's lifecycle. Otherwise the two methods are the
 * same.
 */
package com.drarador.Model;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarador.R;

public class GlideSetLayoutBackgroundImage {
    public static void SetFragmentRelativeLayoutBackgroundImage(Fragment context, final RelativeLayout mRelativeLayout){
        // A CustomTarget is used because the result goes to a layout background rather than an
        // ImageView, so the drawable is applied by hand in onResourceReady.
        Glide.with(context)
                .load(R.drawable.legionsolarbackground)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mRelativeLayout.setBackground(resource);
                    }

                    // Nothing is done when Glide clears the request, so the layout keeps whatever
                    // background it last received.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public static void  SetActivityRelativeLayoutBackgroundImage(FragmentActivity context, final RelativeLayout mRelativeLayout){
        Glide.with(context)
                .load(R.drawable.legionsolarbackground)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mRelativeLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
}
