/*
 * Binds one action-log row to a TeamActionPresenter. setPresenter hands the presenter in, and the
 * presenter then fills the row through the TeamActionUI methods, each of which looks up a child
 * view by id and sets its text, visibility or image. A tap on the row is sent back to the
 * presenter, and does nothing until setPresenter has been called. The profile picture is a
 * placeholder, an initials background or a Picasso download; on the face path the downloaded
 * bitmap is cropped by imageProcessor and then shown through showPersonThumbnailImage(Bitmap).
 */
package actionlog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.BitmapLoadedListener
import io.jibble.core.jibbleframework.helpers.DimensionHelper
import io.jibble.core.jibbleframework.helpers.ImageProcessingService
import io.jibble.core.jibbleframework.interfaces.TeamActionUI
import io.jibble.core.jibbleframework.presenters.TeamActionPresenter

class TeamActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), TeamActionUI {
    /**
     * Taken from itemView when the holder is built; both URL image methods return without doing
     * anything when it is null.
     */
    private val context: Context? = itemView.context
    private var presenter: TeamActionPresenter? = null
    /**
     * Holds the last listener handed to Picasso in showPersonalImage; each call replaces the
     * previous one.
     */
    private var personImageTarget: BitmapLoadedListener? = null
    /**
     * Used only in showPersonalImage to crop the downloaded bitmap to faceRect; as a public var it
     * can be replaced from outside.
     */
    var imageProcessor: ImageProcessingService = ImageProcessingService()

    init {
        // The ?. turns taps made before setPresenter into no-ops.
        itemView.setOnClickListener { presenter?.tapped() }
        applyCornerRadius()
    }

    private fun applyCornerRadius() {
        val gradientDrawable = GradientDrawable()
        // The radius is 3 dp, turned into pixels by DimensionHelper with the row's context.
        gradientDrawable.cornerRadius = DimensionHelper.dpToPixels(3, context!!).toFloat()
    }

    override fun setPresenter(teamActionPresenter: TeamActionPresenter) {
        this.presenter = teamActionPresenter
    }

    override fun showActivity(activityName: String, color: Int) {
        // Visibility is set first, so a recycled row that went through hideActivity shows its
        // label again.
        itemView.findViewById<TextView>(R.id.actionlog_tv_action).visibility =  View.VISIBLE
        val background : Drawable? = itemView.findViewById<TextView>(R.id.actionlog_tv_action).background
        // The label background is recoloured in place by drawable type; with any other type, or no
        // background, the old colour stays and only the text changes.
        if (background is ShapeDrawable) {
            background.paint.color = color
        } else if (background is GradientDrawable) {
            background.setColor(color)
        } else if (background is ColorDrawable) {
            background.color = color
        }
        itemView.findViewById<TextView>(R.id.actionlog_tv_action).setText(activityName)
    }

    override fun showImagePending() {
        // Resolved through the application context from App, not through the row's own context.
        val drawable: Drawable? = App.getContext().getResources().getDrawable(R.drawable.placeholder)
        itemView.findViewById<CircleImageView>(R.id.actionlog_iv_profile).setImageDrawable(drawable)
    }

    override fun showPersonInitials(initials: String) {
        // Puts the initials background into the circular image and shows the initials text;
        // hidePersonInitials hides only the text.
        itemView.findViewById<CircleImageView>(R.id.actionlog_iv_profile).setImageResource(R.drawable.time_entry_initials_background)
        itemView.findViewById<TextView>(R.id.actionlog_tv_profile_initials).visibility=View.VISIBLE
        itemView.findViewById<TextView>(R.id.actionlog_tv_profile_initials).setText(initials)
    }

    override fun showPersonThumbnailImage(bitmap: Bitmap) {
        itemView.findViewById<CircleImageView>(R.id.actionlog_iv_profile).setImageBitmap(bitmap)
    }

    override fun showPersonalImage(url: String?, faceRect: Rect) {
        if (context == null) {
            return
        }
        // A non-empty URL is downloaded into a listener, while a null or empty URL loads the
        // placeholder straight into the profile image.
        if (url != null && url.length > 0) {
            // also stores the listener in personImageTarget before it is passed to into.
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .into(object: BitmapLoadedListener {
                        // Both callbacks are empty, so neither the request's placeholder nor an
                        // error drawable reaches the view, which keeps its previous image until a
                        // bitmap arrives.
                        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                        }
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }
                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            // The full bitmap is cropped to faceRect, and only the crop is
                            // displayed.
                            val crop = imageProcessor.cropBitmap(bitmap, faceRect)
                            showPersonThumbnailImage(crop)
                        }
                    }.also { personImageTarget = it })
        } else {
            Picasso.get()
                    .load(R.drawable.placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.actionlog_iv_profile) as CircleImageView)
        }
    }

    override fun showPersonThumbnailImage(url: String?) {
        if (context == null) {
            return
        }
        // Unlike showPersonalImage, this loads straight into the view, so the picture shows
        // uncropped and Picasso applies the placeholder itself.
        if (url != null && url.length > 0) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .into(itemView.findViewById<CircleImageView>(R.id.actionlog_iv_profile))
        } else {
            Picasso.get()
                    .load(R.drawable.placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.actionlog_iv_profile) as CircleImageView)
        }
    }

    override fun showInAction() {
        itemView.findViewById<ImageView>(R.id.actionlog_iv_status).setImageResource(R.drawable.ic_jibble_in)
    }

    override fun showOutAction() {
        itemView.findViewById<ImageView>(R.id.actionlog_iv_status).setImageResource(R.drawable.ic_jibble_out)
    }

    override fun hidePersonInitials() {
        // GONE, not INVISIBLE, so the hidden view takes no layout space.
        itemView.findViewById<TextView>(R.id.actionlog_tv_profile_initials).visibility=View.GONE
    }

    override fun hideErrorLog() {
        itemView.findViewById<ImageView>(R.id.actionlog_iv_error).visibility=View.GONE
    }

    override fun hideActivity() {
        itemView.findViewById<TextView>(R.id.actionlog_tv_action).visibility=View.GONE
    }

    override fun showErrorLog(text: String) {
        itemView.findViewById<ImageView>(R.id.actionlog_iv_error).visibility=View.VISIBLE
    }

    override fun showName(name: String) {
        itemView.findViewById<TextView>(R.id.actionlog_tv_name).setText(name)
    }

    override fun showTime(time: String) {
        itemView.findViewById<TextView>(R.id.actionlog_tv_time).setText(time)
    }
}
