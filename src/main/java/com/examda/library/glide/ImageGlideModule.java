package com.examda.library.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads network images into ImageViews through Glide.
 */
public class ImageGlideModule {
    /** Loads the image resized to width x height pixels. */
    public static void overrideImageLoad(Context context, String url, ImageView imageView, int width, int height) {
        Glide.with(context).load(url).override(width, height).into(imageView);
    }

    public static void showImageBitmap(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * Shows placeholderId while loading and when the image can't be had; backgroundColor fills
     * the view behind the image.
     */
    public static void showImageBitmap(String url, ImageView imageView, int backgroundColor, int placeholderId) {
        imageView.setBackgroundColor(backgroundColor);
        Glide.with(imageView).load(url).placeholder(placeholderId).error(placeholderId).into(imageView);
    }
}
