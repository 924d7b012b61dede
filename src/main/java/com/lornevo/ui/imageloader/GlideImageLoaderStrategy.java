/*
 * Turns an ImageOptions into a Glide request. It picks a model from the url or a file, builds
 * RequestOptions for the placeholder, disk caching and animation, then loads into the options'
 * ImageView. When the options carry a MyRequestListener, a Glide RequestListener wraps it so that
 * successful loads and HTTP 404 failures are reported to it. Pause and resume act on the Glide
 * request manager tied to the given context.
 */
package com.lornevo.ui.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lornevo.util.DataUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import java.io.File;

public class GlideImageLoaderStrategy implements IBaseImageloaderStrategy {
    private static final String TAG = "GlideImageLoaderStrateg";
    @Override
    public void loadImage(Context context, ImageOptions options) {
        // A url wins over a file. If the url is null and the file is null or missing on disk, the
        // model stays null.
        Object imgModel = null;
        String url = options.getUrl();
        if (url != null){
            imgModel = url;
            // With custom headers the url is wrapped in a GlideUrl, so the request carries the
            // headers built by DataUtil.
            if (options.isWithCustomHeader()){
                imgModel = new GlideUrl(url, DataUtil.getGlideLazyHeadersWithCustom());
            }
        }else{
            File file = options.getFile();
            if (file != null && file.exists()){
                imgModel = file;
            }
        }

        // The RESOURCE strategy set here is only a starting value, because the switch below always
        // sets it again.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(options.getPlaceHodler())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Maps the int codes onto Glide strategies. NONE (1) skips the disk cache, SOURCE (2)
        // caches the original fetched data as DATA, and RESOURCE (0) or any unknown value caches
        // the decoded result.
        switch (options.getDiskCacheType()){
            case ImageDiskCacheType.NONE:
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case ImageDiskCacheType.SOURCE:
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            case ImageDiskCacheType.RESOURCE:
            default:
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
        }
        // The builder defaults this flag to true, so animation is disabled unless a caller sets it
        // false.
        if (options.isDontAnimate()){
            requestOptions = requestOptions.dontAnimate();
        }

        MyRequestListener myListener = options.getMyRequestListener();
        if(myListener != null){
            Glide.with(context)
                    .load(imgModel)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            if (e != null){
                                for (Throwable t: e.getCauses()) {

                                }
                                // The first HttpException with status 404 reports the message to
                                // the listener and returns true, which tells Glide the failure is
                                // handled. Every cause before it is logged.
                                for (Throwable cause : e.getRootCauses()) {
                                    if (cause instanceof HttpException){
                                        HttpException httpException = (HttpException) cause;
                                        if (httpException.getStatusCode() == 404){
                                            myListener.onLoadFailed(e.getMessage());
                                            return true;
                                        }
                                    }
                                    Logger.t(TAG).e(cause, "on load error");
                                }
                            }
                            // Returning false on other failures lets Glide handle the target as
                            // usual, and MyRequestListener is not notified.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Returns false so that Glide still sets the drawable into the
                            // ImageView after the listener is notified.
                            myListener.onResourceReady();
                            return false;
                        }
                    })
                    .apply(requestOptions)
                    .into(options.getImageView());
        }else{
            Glide.with(context)
                    .load(imgModel)
                    .apply(requestOptions)
                    .into(options.getImageView());
        }

    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }
}
