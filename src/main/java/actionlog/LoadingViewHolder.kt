/*
 * Plain holder for the loading row; nothing is bound into it.
 */
package actionlog

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
