/*
 * Shows a GIF from a byte array using one of two private views, chosen once at construction by
 * platform level: from API 28 an ImageView that decodes the bytes with ImageDecoder through a
 * temporary file, and below that a plain View that draws a Movie frame on every draw pass. Callers
 * reach either view only through gifView and the GIFView interface. They must call setByteArray
 * before show, because both views keep the bytes in a lateinit field. Both views scale the GIF
 * from their own width and height, so show and drawing give useful output only after layout.
 */
package com.galsavik.jioads.nativeads

import android.content.Context
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Movie
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Internal gif view handler
 */
class GIFHandler(context: Context) {
    /**
     * The init block always assigns a view, so this is non-null right after construction.
     */
    var gifView: GIFView?

    init {
        // Build.VERSION_CODES.P is API 28, the level at which ImageDecoder and
        // AnimatedImageDrawable become available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            gifView = AnimatedGifView(context)
        } else {
            gifView = MovieGifView(context)
        }
    }

    interface GIFView {
        fun setByteArray(byteArray: ByteArray)
        fun show()
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private inner class AnimatedGifView(context: Context) : AppCompatImageView(context),
        GIFView {
        /**
         * Reading this before setByteArray throws UninitializedPropertyAccessException, so show
         * depends on that call order.
         */
        private lateinit var gifArray: ByteArray

        init {
            // Lets the ImageView resize its bounds to keep the drawable's aspect ratio.
            adjustViewBounds = true
        }

        override fun setByteArray(byteArray: ByteArray) {
            gifArray = byteArray
        }

        override fun show() {
            var fos: FileOutputStream? = null
            var tmpFile: File? = null
            try {
                // ImageDecoder.createSource is given a File, so the bytes are written to a
                // temporary file first.
                tmpFile = File.createTempFile("tmp", "gif")
                fos = FileOutputStream(tmpFile)
                fos.write(gifArray)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Closing in finally flushes the bytes before the decoder reads the file, and it
                // also runs when the write fails.
                fos?.close()
            }
            if (tmpFile != null && tmpFile.exists()) {
                val source: ImageDecoder.Source = ImageDecoder.createSource(tmpFile)
                var d: Drawable? = null
                try {
                    // An IOException leaves d null, and then nothing is set on the view.
                    d = ImageDecoder.decodeDrawable(source)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (d != null) {
                    val imageViewWidth = this@AnimatedGifView
                        .width
                    val imageViewHeight = this@AnimatedGifView
                        .height
                    d.setBounds(
                        0,
                        0,
                        (imageViewWidth.toFloat() / d.intrinsicWidth).toInt() * imageViewWidth,
                        (imageViewHeight.toFloat() / d.intrinsicHeight).toInt() * imageViewHeight
                    )
                    this@AnimatedGifView.setImageDrawable(d)
                    // The drawable is already decoded by this point, so the temporary file is no
                    // longer needed.
                    tmpFile.delete()
                    val finalD = d
                    val handler = Handler(Looper.getMainLooper())
                    // The start call is posted to the main looper, so it runs on the main thread
                    // after the current message finishes.
                    handler.post {
                        // Only an animated result is started; any other drawable stays a still
                        // image.
                        if (finalD is AnimatedImageDrawable) {
                            finalD.start()
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.FROYO)
    private inner class MovieGifView(context: Context?) : View(context),
        GIFView {
        private lateinit var gifArray: ByteArray
        private var movie: Movie? = null
        /**
         * Zero means the animation has not started yet: the first onDraw stores the current time
         * here.
         */
        private var gifStart: Long = 0

        override fun setByteArray(byteArray: ByteArray) {
            gifArray = byteArray
        }

        override fun show() {
            // If decoding yields null, onDraw draws nothing and does not schedule another frame.
            movie = Movie.decodeByteArray(gifArray, 0, gifArray.size)
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val now = System.currentTimeMillis()
            if (gifStart == 0L) {
                gifStart = now
            }
            if (movie != null) {
                var duration = movie!!.duration()
                // A zero duration falls back to 1000 ms so the modulo below never divides by zero.
                if (duration == 0) {
                    duration = 1000
                }
                // For example, 2500 ms after start with a 1000 ms duration gives frame time 500.
                val gifCurrent = ((now - gifStart) % duration).toInt()
                movie!!.setTime(gifCurrent)
                val imageViewWidth = this@MovieGifView.width
                val imageViewHeight = this@MovieGifView.height
                // The scale stretches the frame to fill the view without keeping aspect ratio: a
                // 300×200 view showing a 100×100 movie scales by 3 horizontally and 2 vertically.
                val widthRatio = imageViewWidth.toFloat() / movie!!.width()
                val heightRatio = imageViewHeight.toFloat() / movie!!.height()
                canvas.scale(widthRatio, heightRatio)
                movie!!.draw(canvas, 1.0f, 1.0f)
                // Invalidating from inside onDraw keeps the redraw loop running, one frame per
                // draw pass, for as long as movie is non-null.
                invalidate()
            }
        }
    }
}
