/*
 * Loads an image from a URL into an ImageView through Glide, using Glide's defaults and a request
 * tied to the given context.
 */
package com.callevik.a07073.thunderbirdsbrowser.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    public static void loadImg(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
