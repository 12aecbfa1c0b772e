/*
 * Bottom-sheet dialog that lists change history entries. In onCreate its presenter is given this
 * fragment as UI. onViewCreated then attaches the list adapter and asks the presenter to load. The
 * presenter answers through showPresenterContainer, which hands the container to the adapter. On
 * API 27 and above, the dialog window also gets a layered background whose white part starts at
 * the screen height.
 */
package changehistory

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.interfaces.ChangeHistoryBottomSheetUI
import io.jibble.core.jibbleframework.presenters.ChangeHistoryBottomSheetPresenter

class ChangeHistoryBottomSheet : BottomSheetDialogFragment(), ChangeHistoryBottomSheetUI {

    /**
     * Created on first use, which is in onCreate, so it exists before any view callback calls
     * loadData.
     */
    private val presenter by lazy { ChangeHistoryBottomSheetPresenter() }
    private val adapter = ChangeHistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.setUI(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Below API 27 the default dialog background is kept unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                return@apply
            }
            applyDialogBackground(this)
        }
    }

    /**
     * Nothing changes if the dialog has no window yet.
     */
    private fun applyDialogBackground(dialog: Dialog) {
        val window = dialog.window
        val displayMetrics = DisplayMetrics()

        if (window == null) {
            return
        }

        // This fills displayMetrics with the display size, and heightPixels then sets the white
        // layer's top inset.
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val insetMaskDrawable = GradientDrawable()

        val whiteTransparentDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
        }

        // The white layer starts below the screen height, leaving the upper area empty
        val layers = arrayOf<Drawable>(insetMaskDrawable, whiteTransparentDrawable)
        val layerDrawable = LayerDrawable(layers).apply {
            // Index 1 is the white layer. On a display 2000 pixels tall, it starts 2000 pixels
            // below the top of the window.
            setLayerInsetTop(1, displayMetrics.heightPixels)
        }

        window.setBackgroundDrawable(layerDrawable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // The adapter is attached before loading, so a container delivered by the presenter has a
        // RecyclerView to show it.
        presenter.loadData()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        // requireView only succeeds after onCreateView has returned the inflated layout, which
        // holds for onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.changeHistoryRecyclerView).apply {
            layoutManager = linearLayoutManager
            val itemDecoration = DividerItemDecoration(this@ChangeHistoryBottomSheet.context, LinearLayoutManager.VERTICAL)
            addItemDecoration(itemDecoration)
            adapter = this@ChangeHistoryBottomSheet.adapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_change_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by the presenter with the rows to show. The adapter then redraws the whole list.
     */
    override fun showPresenterContainer(presenterContainer: PresenterContainer) {
        adapter.setPresenterContainer(presenterContainer)
    }
}
