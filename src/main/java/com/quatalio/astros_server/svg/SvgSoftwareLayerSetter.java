/*
 * Glide listener for PictureDrawable loads into image views. On success it switches the view to a
 * software layer, and on failure it sets the view back to no layer. In both cases it lets Glide
 * carry on with its normal handling.
 */
package com.quatalio.astros_server.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model,
                                Target<PictureDrawable> target, boolean isFirstResource) {
        // Assumes the target is an ImageViewTarget; any other Target makes this cast throw
        // ClassCastException.
        ImageViewTarget<PictureDrawable> imageViewTarget = (ImageViewTarget<PictureDrawable>) target;
        imageViewTarget.getView().setLayerType(View.LAYER_TYPE_NONE, null);
        // Returning false leaves the target to show its error placeholder as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model,
                                   Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageViewTarget<PictureDrawable> imageViewTarget = (ImageViewTarget<PictureDrawable>) target;
        // The picture is drawn on a software layer
        imageViewTarget.getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
