/*
 * Swipe callback that carries the RecyclerView view holder, the swipe direction and the item
 * position.
 */
package io.jibble.core.jibbleframework.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerItemTouchHelperListener {
    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
}
