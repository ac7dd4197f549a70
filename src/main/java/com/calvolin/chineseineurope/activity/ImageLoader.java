/*
 * The list adapter's image loader. The rows show mipmap resources that the adapter sets itself, so
 * nothing is loaded through it.
 */
package com.calvolin.chineseineurope.activity;

import android.content.Context;

public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
