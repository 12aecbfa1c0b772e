/*
 * Draws a copy of the current section header over the top of the list on every frame. From the
 * topmost visible child's adapter position, the listener finds the header at or above it. A fresh
 * header view is then inflated, bound and measured to the list width, and its height is stored in
 * headerOffset for findHeaderAt. If the child under the header's bottom edge is itself a header,
 * the drawn header is shifted up so the incoming section pushes it out of view. Otherwise it is
 * pinned at the top.
 */
package actionlog

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderDecoration(private val mListener: StickyHeaderListener) : RecyclerView.ItemDecoration() {

    interface StickyHeaderListener {
        fun getHeaderLayoutRes(itemPosition: Int): Int

        fun bindHeader(headerView: View, headerPosition: Int)

        fun isHeaderPosition(itemPosition: Int): Boolean

        fun findHeaderPosition(itemPosition: Int): Int
    }

    /**
     * Height of the current header, set on each draw pass before findHeaderAt uses it.
     */
    private var headerOffset: Int = 0

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Returns without drawing when the list has no children.
        val topChildPosition = parent.getChildAdapterPosition(parent.getChildAt(0) ?: return)
        // A child with no adapter position, such as one being removed, skips the frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        val headerPos = mListener.findHeaderPosition(topChildPosition)
        val currentHeader = createHeaderView(headerPos, parent)
        layoutHeader(parent, currentHeader)
        headerOffset = currentHeader.height

        // after header is created, get it so that we can determine right drawing position
        val childInContact = findHeaderAt(parent, currentHeader.bottom, headerPos)

        // The shift applies only when the row under the header's bottom edge is itself a section
        // header.
        if (childInContact != null && mListener.isHeaderPosition(parent.getChildAdapterPosition(childInContact))) {
            drawStickyHeader(c, currentHeader, childInContact)
        } else {
            drawHeader(c, currentHeader)
        }
    }

    /**
     * A new header view is inflated and bound on every draw pass.
     */
    private fun createHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val layoutResId = mListener.getHeaderLayoutRes(headerPosition)
        val header = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        mListener.bindHeader(header, headerPosition)
        return header
    }

    private fun layoutHeader(parent: RecyclerView, header: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // The width is forced to the list width minus horizontal padding. The height is left
        // unspecified, so the header takes its own wrapped height and is laid out at the origin.
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)

        header.measure(childWidthSpec, childHeightSpec)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    /**
     * Returns the first child whose vertical span holds headerBottom, meaning top is at or above
     * it and bottom below it. With a 48 px header, a child at top 30 and bottom 90 qualifies,
     * since 90 > 48 and 30 <= 48.
     */
    private fun findHeaderAt(parent: RecyclerView, headerBottom: Int, oldHeaderPos: Int): View? {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            // if not child header
            val childOffsetY = if (oldHeaderPos == i || !mListener.isHeaderPosition(parent.getChildAdapterPosition(child))) {
                0
            } else {
                // For a header child this adds the difference between the drawn header's height
                // and the child's height; the two are equal when both use the same layout, giving
                // 0.
                headerOffset - child.height
            }

            // apply top offset only for views visible above the header, as the +bottom indicates
            val childBottom = if (child.top > 0) child.bottom + childOffsetY else child.bottom

            if (childBottom > headerBottom && child.top <= headerBottom) {
                return child
            }
        }
        return null
    }

    private fun drawHeader(c: Canvas, header: View) {
        c.save()
        c.translate(0f, 0f)
        header.draw(c)
        c.restore()
    }

    private fun drawStickyHeader(c: Canvas, currentHeader: View, childInContact: View) {
        c.save()
        c.translate(
            0f,
            (childInContact.top - currentHeader.height).toFloat(),
        )
        currentHeader.draw(c)
        c.restore()
    }
}
