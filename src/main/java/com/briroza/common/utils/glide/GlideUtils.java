package com.briroza.common.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briroza.common.utils.glide.transform.GlideCircleTransform;
import com.renrera.common.R;

/**
 * 图片加载 over Glide
 */
public class GlideUtils {

    /**
     * Loads a photo (url or local path) centre-cropped into the view, with a grey placeholder.
     */
    public static void load(Context context, String url, ImageView view) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.common_image_placeholder)
                .error(R.drawable.common_image_placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(view);
    }

    /**
     * Loads a head picture cut into a circle; an empty or failing url shows the default head.
     */
    public static void loadHeader(Context context, String url, ImageView view) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.common_default_header)
                .error(R.drawable.common_default_header)
                .transform(new GlideCircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }
}
