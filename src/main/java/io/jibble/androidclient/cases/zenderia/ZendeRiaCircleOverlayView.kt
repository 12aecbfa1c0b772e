/*
 * Draws a dimmed layer over the view's children with a clear circle cut out of the centre. The
 * overlay bitmap is built on the first dispatchDraw at the current size and then reused. onLayout
 * drops it, so the next draw rebuilds it at the new dimensions.
 */
package io.jibble.androidclient.cases.zenderia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import io.jibble.androidclient.R
import kotlin.math.min

class ZendeRiaCircleOverlayView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * The cached overlay; null means the next draw must rebuild it.
     */
    private var overlayBitmap: Bitmap? = null

    private fun createOverlayBitmap() {
        // This needs a width and height above zero, which Bitmap.createBitmap requires.
        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        overlayBitmap?.let {
            Canvas(it).run {
                // Dim the whole view, then cut a transparent circle out of the dimmed layer
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = ContextCompat.getColor(context, R.color.black_overlay)
                    // The alpha is 33 percent in integer math: 33 * 255 / 100 = 84.
                    alpha = 33 * 255 / 100
                }
                drawRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)

                paint.color = Color.TRANSPARENT
                // With SRC_OUT and a transparent source, the pixels under the circle are cleared
                // rather than painted.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                // For a 1080 by 1920 view, the centre is (540, 960) and the radius is 540 - 67 =
                // 473.
                drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (min(width, height) / 2 - min(width, height) / 16).toFloat(), paint)
            }
        }

    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first, so the overlay sits above them.
        super.dispatchDraw(canvas)

        if (overlayBitmap == null) {
            createOverlayBitmap()
        }

        overlayBitmap?.let { bitmap ->
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The overlay is reset on every layout pass, even one where nothing changed.
        overlayBitmap = null
    }

    override fun isInEditMode(): Boolean = true
}
