/*
 * Shows a list of product ad models as cards in a RecyclerView, each with a title, a price with an
 * optional struck-through original price and discount, an icon, a call-to-action button and a main
 * image. onCreateViewHolder picks a layout, MyView finds the child views by tag, and
 * onBindViewHolder fills whichever of them exist. Images are not loaded in the bind step itself:
 * it builds a key-to-holder map and passes it to downloadIcon, whose FileDownloader callback
 * decodes the bytes into the target view. Clicks are handled in one of two ways. In set-top TV
 * mode the whole item reports to the listener, while in touch mode the CTA runs a
 * JioAdClickHandler and then notifies onRecyclerViewItemListener.
 */
package com.galsavik.jioads.xrayview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.jioads.R
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.nativeads.GIFHandler
import com.galsavik.jioads.nativeads.ImageDataHolder
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.util.JioAdClickHandler
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import java.math.BigDecimal
import java.net.URL
import java.util.Locale

/**
 * The width and height are needed as non-null values whenever the default phone layout or a
 * non-GIF main image is used, because those paths apply the !! operator to them.
 */
internal class XrayItemAdapter(
    list: MutableList<out PrismAdModel>,
    context: Context,
    itemContainer: Int?,
    jioAdView: JioAdView?,
    mJioAdViewListener: JioAdViewListener?,
    onRecyclerViewItemListener: OnRecyclerViewItemListener,
    width: Int?,
    height: Int?,
    isJioPagesSTB: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TAG = "XrayItemAdapter"
    var selected_pos = 0
        private set
    private val list: MutableList<out PrismAdModel>
    private val context: Context
    private val itemContainer: Int?
    private val jioAdView: JioAdView?
    val mJioAdViewListener: JioAdViewListener?
    val onRecyclerViewItemListener: OnRecyclerViewItemListener
    var jioAdClickHandler: JioAdClickHandler? = null
        private set
    val width: Int?
    val height: Int?
    private var mWidth: Int? = 0
    private var mHeight: Int? = 0
    val isJioPagesSTB: Boolean

    /**
     * Copies the constructor arguments into the read-only fields, which every later bind and the
     * download callback depend on.
     */
    init {
        this.list = list
        this.context = context
        this.itemContainer = itemContainer
        this.jioAdView = jioAdView
        this.mJioAdViewListener = mJioAdViewListener
        this.onRecyclerViewItemListener = onRecyclerViewItemListener
        this.width = width
        this.height = height
        this.isJioPagesSTB = isJioPagesSTB
        mWidth = width
        mHeight = height
    }


    /**
     * When itemContainer is 0, one of the two built-in layouts is used, picked by isJioPagesSTB.
     * Any other value is inflated as a layout resource id. The viewType argument is ignored, so
     * every position gets the same kind of holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (itemContainer == 0) {
            if (isJioPagesSTB) {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.default_xray_item_livetv,
                    parent, false
                )
                return MyView(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.default_xray_item,
                    parent, false
                )

                // The built-in phone card is given exactly the adapter width and is centred
                // horizontally, with its height left to its content.
                val layoutParams = FrameLayout.LayoutParams(width!!, FrameLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                view?.layoutParams = layoutParams

                return MyView(view)
            }
        } else {
            return MyView(
                LayoutInflater.from(parent.context).inflate(
                    itemContainer!!,
                    parent, false
                )
            )
        }
    }

    /**
     * Each block below runs only when the layout has the tagged view it needs, so a custom
     * itemContainer layout can leave out any part of the card.
     */
    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        val model: PrismAdModel = list.get(position)
        var holder = holderMain as MyView

        if (holder.tv_title != null) {
            holder.tv_title?.maxLines = 2
            holder.tv_title?.visibility = View.VISIBLE
            holder.tv_title?.text = model.title
        }

        if (holder.tv_price != null) {
            holder.tv_price?.visibility = View.VISIBLE
            // toInt() truncates the value, so a discounted price below 1 (for example 0.50, which
            // becomes 0) counts as having no discount, and the else branch shows the original
            // price.
            val disPrcBD = model.disPrc.toBigDecimal()
            if (disPrcBD.toInt() > 0) {
                // scale() is the number of digits after the point. "1299.50" (scale 2) shows as
                // "Rs. 1299.50". "1299" (scale 0) shows as "Rs. 1,299". "1299.5" (scale 1) has a
                // non-zero fraction, so it also shows as "Rs. 1299.50".
                if (disPrcBD.scale() > 1 || disPrcBD.stripTrailingZeros().scale() > 0) {
                    holder.tv_price?.text =
                        "Rs. ${String.format("%.2f", disPrcBD)}"
                } else {
                    holder.tv_price?.text =
                        "Rs. ${String.format("%,d", disPrcBD.toInt())}"
                }

                if (holder.iv_discount != null) {
                    // The original price and the percentage are shown only when disPer is
                    // positive. Otherwise the discount view is hidden.
                    if (model.disPer > 0) {
                        holder.iv_discount?.visibility = View.VISIBLE
                        // The original price uses the same format choice as the discounted price,
                        // taken from the discounted price's scale. With a discounted price of 1299
                        // and an original of 1499.5, the "%,d" branch truncates the original and
                        // shows "Rs. 1,499".
                        var price: String = if (disPrcBD.scale() > 1 || disPrcBD.stripTrailingZeros().scale() > 0) {
                            "Rs. ${String.format("%.2f", model.price)}"
                        } else {
                            "Rs. ${String.format("%,d", model.price.toInt())}"
                        }
                        // This builds, for example, "Rs. 1,499 (15% Off)". The strikethrough that
                        // follows covers only the "Rs. 1,499" part, from 0 to price.length.
                        var discount: String = price + " (${model.disPer}% Off)"
                        val spannable =
                            SpannableString(discount) as Spannable

                        spannable.setSpan(
                            StrikethroughSpan(),
                            0,
                            price.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The getColor overload that takes a Theme exists from API 23 onward, so
                        // older devices use the single-argument form. In both cases the colour
                        // span runs from the "(" to the end of the text, which colours "(15%
                        // Off)".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            spannable.setSpan(
                                ForegroundColorSpan(
                                    context.resources.getColor(
                                        R.color.jio_xray_cta_color,
                                        null
                                    )
                                ),
                                spannable.indexOf("("),
                                spannable.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } else {
                            spannable.setSpan(
                                ForegroundColorSpan(
                                    context.resources.getColor(
                                        R.color.jio_xray_cta_color
                                    )
                                ),
                                spannable.indexOf("("),
                                spannable.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        holder.iv_discount?.text = spannable
                    } else {
                        holder.iv_discount?.visibility = View.GONE
                    }
                }
            } else {
                // With no positive discounted price, only the original price is shown, formatted
                // by the same scale rule. The discount text is cleared so that it does not keep
                // text from an earlier bind.
                val priceBD = BigDecimal(model.price)
                if (priceBD.scale() > 1 || priceBD.stripTrailingZeros().scale() > 0) {
                    holder.tv_price?.text =
                        "Rs. ${String.format("%.2f", priceBD)}"
                } else {
                    holder.tv_price?.text =
                        "Rs. ${String.format("%,d", priceBD.toInt())}"
                }
                if (holder.iv_discount != null) {
                    holder.iv_discount?.text = ""
                }
            }
        }

        // The icon container is hidden when the model has no icon URL or the layout has no
        // XRAY_ICON view.
        if (model.iconimage != null && (holder.iv_icon != null)) {
            holder.iv_icon?.visibility = View.VISIBLE
            // URLs ending in ".svg", in any case, are loaded into a WebView instead of going
            // through the bitmap download path.
            if (model.iconimage.endsWith(".svg", true)) {
                var webView = WebView(context)
                // A view is added, and a load started, only while the container is still empty. A
                // holder that already shows an icon keeps it. Since every position has its own
                // view type, that holder is only rebound at the same position.
                if (holder.iv_icon?.childCount == 0) {
                    //add svg
                    holder.iv_icon?.addView(webView)
                    // Load SVG content into WebView
                    webView.loadUrl(model.iconimage)
                }

            } else {
                //non svg
                var imageView = ImageView(context)
                // The white background shows behind the image until the downloaded bitmap replaces
                // the placeholder area.
                imageView.setBackgroundColor(context.resources.getColor(R.color.exo_white))
                //add image
                if (holder.iv_icon?.childCount == 0) {
                    holder.iv_icon?.addView(imageView)
                    val nativeImageElementSet: HashMap<String, ImageDataHolder?> =
                        HashMap<String, ImageDataHolder?>()
                    if (!TextUtils.isEmpty(model.iconimage?.trim()?.toString())) {
                        // The URL constructor throws MalformedURLException for a string it cannot
                        // parse. The lowercased file name makes the ".gif" check below
                        // case-insensitive.
                        val fileName = Utility.getName(URL(model.iconimage).path)!!.lowercase(Locale.getDefault())
                        // GIFs are flagged true with 400 and 500 as their size values. Other
                        // images use 200 and 300, which downloadIcon passes to the sampled bitmap
                        // decoder as the target size.
                        if (fileName.contains(".gif")) {
                            val imageDataHolder = ImageDataHolder(
                                model.iconimage,
                                imageView,
                                400,
                                500,
                                true
                            )
                            // The map holds a single entry under this key. downloadIcon sends it
                            // as the download key and matches the response back to this holder by
                            // the same key.
                            nativeImageElementSet["iconByteArray"] = imageDataHolder
                        } else {
                            val imageDataHolder = ImageDataHolder(
                                model.iconimage,
                                imageView,
                                200,
                                300,
                                false
                            )
                            nativeImageElementSet["iconByteArray"] = imageDataHolder
                        }
                        downloadIcon(nativeImageElementSet)
                    }
                }
            }
        } else {
            holder.iv_icon?.visibility = View.GONE
        }

        // The CTA is shown only when the layout has a CTA view and ctatext is non-empty. Otherwise
        // it is hidden.
        if (holder.tv_cta != null && !TextUtils.isEmpty(model.ctatext)) {
            holder.tv_cta?.visibility = View.VISIBLE
            holder.tv_cta?.text = model.ctatext

            // In set-top mode on a television UI, pressing the whole item reports to the listener
            // with the CTA URL, falling back to ctafb when ctaurl is empty, then the product id,
            // then adClicked, in that order. onRecyclerViewItemListener is not called on this
            // path.
            if (isJioPagesSTB) {
                if (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) {
                    holder.itemView.setOnClickListener { view ->
                        val ctaUrl: String? = if (!TextUtils.isEmpty(model.ctaurl)) {
                            model.ctaurl
                        } else {
                            model.ctafb
                        }
                        if (mJioAdViewListener != null) {
                            mJioAdViewListener.setPrismCtaUrl(ctaUrl)
                        }

                        if (mJioAdViewListener != null) {
                            mJioAdViewListener.setPrismProductId(model.productId)
                        }

                        if (mJioAdViewListener != null) {
                            mJioAdViewListener.adClicked()
                        }
                    }

                    // The CTA background switches to the focused drawable while the item holds
                    // D-pad focus and switches back when focus leaves.
                    holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                        if (hasFocus) {
                            if ((holder.tv_cta != null)) {
                                holder.tv_cta?.setBackgroundResource(R.drawable.xray_cta_button_focused)
                            }
                        } else {
                            if ((holder.tv_cta != null)) {
                                holder.tv_cta?.setBackgroundResource(R.drawable.xray_cta_button)
                            }
                        }
                    }
                } else {
                    // In set-top mode on a non-TV UI, any earlier item click listener is removed,
                    // so tapping the item does nothing.
                    holder.itemView.setOnClickListener(null)
                }
            } else {
                if (holder.tv_cta != null) {
                    // On touch devices only the CTA responds. jioAdView and mJioAdViewListener
                    // must be non-null here, or the !! operators throw when the button is tapped.
                    // A new click handler is built on each tap and opens ctaurl, with ctafb as the
                    // fallback.
                    holder.tv_cta?.setOnClickListener { view ->
                        JioAdClickHandler(
                            context,
                            jioAdView!!,
                            mJioAdViewListener!!,
                            "",
                            model.ctaurl,
                            model.ctafb,
                            "",
                            "",
                            1,
                            false,
                            object : JioAdClickHandler.JioAdClickListener {
                                // The listener is told the same values as in TV mode, and then
                                // onRecyclerViewItemListener gets the model and the position
                                // captured at bind time. Nothing is reported once the listener is
                                // destroyed.
                                override fun onAdClickSuccess() {
                                    if (mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
                                        val ctaUrl: String? =
                                            if (!TextUtils.isEmpty(model.ctaurl)) {
                                                model.ctaurl
                                            } else {
                                                model.ctafb
                                            }
                                        if (mJioAdViewListener != null) {
                                            mJioAdViewListener.setPrismCtaUrl(ctaUrl)
                                        }

                                        if (mJioAdViewListener != null) {
                                            mJioAdViewListener.setPrismProductId(model.productId)
                                        }

                                        if (mJioAdViewListener != null) {
                                            mJioAdViewListener.adClicked()
                                        }
                                        onRecyclerViewItemListener.onItemClickListener(
                                            model,
                                            position
                                        )
                                    }
                                }
                            },
                            model.contId
                        ).openAdClickUrl()
                    }
                }
            }
        } else {
            holder.tv_cta?.visibility = View.GONE
        }


        // The main image is loaded only when the ImageView has no drawable yet. Setting the
        // placeholder right away means later binds of the same holder skip both the resize and the
        // download.
        if (model.customimage != null && (holder.iv_mainimage != null)) {
            if (holder.iv_mainimage?.getDrawable() == null) {
                if (!isJioPagesSTB) {
                    // Outside set-top mode the image is forced to width by height, so both must be
                    // non-null.
                    val layoutParams =
                        FrameLayout.LayoutParams(width!!, height!!)

                    holder.iv_mainimage?.setLayoutParams(layoutParams)
                }

                holder.iv_mainimage?.setImageResource(R.drawable.placeholder)
                val nativeImageElementSet: HashMap<String, ImageDataHolder?> =
                    HashMap<String, ImageDataHolder?>()
                if (!TextUtils.isEmpty(model.customimage.trim().toString())) {
                    val fileName = Utility.getName(URL(model.customimage).path)!!.lowercase(Locale.getDefault())
                    // GIF main images use the same 400 by 500 values as GIF icons. Other images
                    // are decoded to the adapter's width and height.
                    if (fileName.contains(".gif")) {
                        val imageDataHolder = ImageDataHolder(
                            model.customimage,
                            holder.iv_mainimage,
                            400,
                            500,
                            true
                        )
                        nativeImageElementSet["iconByteArray"] = imageDataHolder
                    } else {
                        val imageDataHolder = ImageDataHolder(
                            model.customimage,
                            holder.iv_mainimage,
                            width!!,
                            height!!,
                            false
                        )
                        nativeImageElementSet["iconByteArray"] = imageDataHolder
                    }
                    downloadIcon(nativeImageElementSet)
                }
            }
        }
    }

    /**
     * The item count follows the live list, so a change to the list made elsewhere shows up only
     * after the adapter is notified.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Item ids equal positions, so an id identifies a slot in the list, not a particular model.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position. The "child count is 0" and "no drawable yet" checks in onBindViewHolder depend on
     * this to keep one item's images from appearing on another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Views are found by tag, and any tag missing from the layout leaves its field null. The main
     * image uses the ICON tag, while the icon container uses XRAY_ICON.
     */
    private class MyView(view: View) : RecyclerView.ViewHolder(view) {
        var tv_title: TextView? = null
        var tv_price: TextView? = null
        var tv_cta: TextView? = null
        var iv_mainimage: ImageView? = null
        var iv_icon: FrameLayout? = null
        var iv_discount: TextView? = null

        init {
            tv_title = view.findViewWithTag(JioNativeAd.TAGS.TITLE)
            tv_price = view.findViewWithTag(JioNativeAd.TAGS.PRICE)
            tv_cta = view.findViewWithTag(JioNativeAd.TAGS.CTA)
            iv_mainimage = view.findViewWithTag(JioNativeAd.TAGS.ICON)
            iv_icon = view.findViewWithTag(JioNativeAd.TAGS.XRAY_ICON)
            iv_discount = view.findViewWithTag(JioNativeAd.TAGS.DISCOUNT)
        }
    }


    /**
     * Copies each non-null holder's URL under the same key, then starts a FileDownloader for
     * images with an empty placement id. When the download finishes, the callback writes the bytes
     * back into the matching holder.
     */
    private fun downloadIcon(nativeImageElementSet: HashMap<String, ImageDataHolder?>) {
        val mapOfUrl: HashMap<String, String?> = HashMap()
        for (key in nativeImageElementSet.keys) {
            val imageElement = nativeImageElementSet[key]
            if (imageElement != null) {
                mapOfUrl[key] = imageElement.url
            }
        }
        val placementId = ""

        val mFileDownloader: FileDownloader = FileDownloader(
            context,
            mapOfUrl,
            "",
            placementId,
            false,
            JioAds.MediaType.IMAGE,
            (object : FileDownloader.Callback {
                override fun onFileDownloaded(responses: Map<String, FileDownloader.Response>?) {
                    // Downloaded images are shown only while a listener exists and is not
                    // destroyed. With a null listener, or a null response map, the result is
                    // dropped and the placeholder stays.
                    mJioAdViewListener?.let {
                        if (!it.isDestroyed()) {
                            if (responses != null) {
                                for (key in nativeImageElementSet.keys) {
                                    val imageDataHolder = nativeImageElementSet[key]
                                    if (imageDataHolder != null) {
                                        if (responses.containsKey(key)) {
                                            val response: FileDownloader.Response? =
                                                responses[key]
                                            if (response?.data != null) {
                                                // The bytes are stored on the holder before use, and
                                                // the rest of this branch reads them back from
                                                // there.
                                                imageDataHolder.imageByteArray = (
                                                    response.data as ByteArray
                                                )
                                                val imageBytes =
                                                    imageDataHolder.imageByteArray
                                                if (imageDataHolder.isGif) {

                                                    JioLog.d("isGif")
                                                    val container =
                                                        imageDataHolder.gifContainer

                                                    // The GIF is drawn into the holder's gifContainer.
                                                    // Any earlier children are removed first, so a
                                                    // repeated callback does not stack views.
                                                    if (container != null) {

                                                        val handler = GIFHandler(
                                                            context
                                                        )
                                                        val gifView = handler.gifView
                                                        val gifViewParams: ViewGroup.LayoutParams =
                                                            ViewGroup.LayoutParams(
                                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                                            )
                                                        container.removeAllViews()
                                                        container.addView(
                                                            gifView as View,
                                                            gifViewParams
                                                        )
                                                        container.visibility = View.VISIBLE
                                                        // The bytes must be set before show() is called, so
                                                        // the view has frames to display.
                                                        gifView!!.setByteArray(imageBytes)
                                                        gifView.show()

                                                    }

                                                } else {
                                                    // The image is decoded with a sample size that fits
                                                    // the holder's width and height, for example 200 by
                                                    // 300 for an icon, which keeps large downloads from
                                                    // being decoded at full size.
                                                    val btmp: Bitmap? =
                                                        Utility.decodeSampledBitmapFromStream(
                                                            imageBytes,
                                                            0,
                                                            imageBytes.size,
                                                            imageDataHolder.imageWidth,
                                                            imageDataHolder.imageHeight
                                                        )
                                                    val icon: Drawable =
                                                        BitmapDrawable(
                                                            context.resources,
                                                            btmp
                                                        )
                                                    imageDataHolder.imageView!!
                                                        .setAdjustViewBounds(true)
                                                    // FIT_XY stretches the bitmap to fill the view's
                                                    // bounds and does not keep the aspect ratio.
                                                    imageDataHolder.imageView!!.scaleType =
                                                        ImageView.ScaleType.FIT_XY
                                                    imageDataHolder.imageView!!.setImageDrawable(
                                                        icon
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }),
            true,
            ""
        )
        // The download starts only here. Until the callback runs, the views keep their placeholder
        // or white background.
        mFileDownloader.downloadFiles()
    }


    /**
     * Called only on the touch path, after the click handler reports success and while the ad
     * listener is not destroyed.
     */
    interface OnRecyclerViewItemListener {
        fun onItemClickListener(prismAdModel: PrismAdModel, position:Int)
    }
}
