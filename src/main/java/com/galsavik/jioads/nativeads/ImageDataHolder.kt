/*
 * Holds one image request: its URL, its target size and the view it goes into, plus the downloaded
 * bytes.
 */
package com.galsavik.jioads.nativeads

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ImageDataHolder(url : String?, imageView : View?, imageWidth: Int, imageHeight: Int, var isGif: Boolean) {
    var url: String? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    var key: String? = null
    var imageView: ImageView? = null
    var gifContainer: ViewGroup? = null


    init {
        this.url = url
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        // When isGif is true the view is cast to ViewGroup, otherwise to ImageView; a view of the
        // other type throws ClassCastException.
        if(isGif) gifContainer = imageView as ViewGroup? else this.imageView = imageView as ImageView?
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var imageByteArray: ByteArray
}
