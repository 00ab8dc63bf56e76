/*
 * When Glide finishes loading a bitmap, this tells the owning player fragment to update its
 * surface view with true; the bitmap itself is ignored.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.graphics.Bitmap
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

class ShowArtworkTarget(private val fragment: LiveExoplayerFargment) : SimpleTarget<Bitmap?>() {
    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap?>) {
        fragment.updateSurfaceView(true)
    }
}
