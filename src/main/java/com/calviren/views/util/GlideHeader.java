/*
 * Wraps an image URL in a GlideUrl with a lazily built header set, so Glide sends those headers
 * with the request.
 */
package com.calviren.views.util;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideHeader {

    public GlideHeader(){
        /*
        * 默认构造器
        * */
    }
    void  noOp(){

    };

    public GlideUrl buildUrl(String fileString){


        return new GlideUrl(fileString, new LazyHeaders.Builder()
                .addHeader("","")
                .build());
    }

}
