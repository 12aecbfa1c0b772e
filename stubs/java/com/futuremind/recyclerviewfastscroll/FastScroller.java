// Stand-in for com.futuremind.recyclerviewfastscroll.FastScroller (RecyclerView-FastScroll
// library, not served by any registry here). It keeps the RecyclerView it is given and draws
// nothing: no handle and no section bubble, whether or not the adapter is a SectionTitleProvider.
// The list still scrolls as a plain RecyclerView.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends View {

    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
