/*
 * Binds PeopleListFragment's seven view fields to its inflated layout when ButterKnife.bind runs,
 * and nulls them again in unbind. Each lookup throws an IllegalStateException naming the field if
 * the id is missing or its view has another type. The id fastScroll feeds the field fastScroller,
 * so the id and field names differ there and must be changed together.
 */
package io.jibble.androidclient.cases.peoplelist;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.tabs.TabLayout;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class PeopleListFragment_ViewBinding implements Unbinder {

    private PeopleListFragment target;

    public PeopleListFragment_ViewBinding(PeopleListFragment target, View source) {
        this.target = target;

        target.searchBarLayout = Utils.findRequiredViewAsType(source, R.id.searchBarLayout, "field 'searchBarLayout'", ConstraintLayout.class);
        target.peopleListRecyclerView = Utils.findRequiredViewAsType(source, R.id.peopleListRecyclerView, "field 'peopleListRecyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroll, "field 'fastScroller'", FastScroller.class);
        target.peopleFilterTabLayout = Utils.findRequiredViewAsType(source, R.id.peopleFilterTabLayout, "field 'peopleFilterTabLayout'", TabLayout.class);
        target.searchTermEditText = Utils.findRequiredViewAsType(source, R.id.searchTermEditText, "field 'searchTermEditText'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvNoResultsFound = Utils.findRequiredViewAsType(source, R.id.tvNoResultsFound, "field 'tvNoResultsFound'", TextView.class);
    }

    /**
     * target is nulled first so a repeated unbind throws "Bindings already cleared.". The adapter
     * and presenter fields are untouched because only view fields are bound here.
     */
    @Override
    public void unbind() {
        PeopleListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.searchBarLayout = null;
        target.peopleListRecyclerView = null;
        target.fastScroller = null;
        target.peopleFilterTabLayout = null;
        target.searchTermEditText = null;
        target.toolbar = null;
        target.tvNoResultsFound = null;
    }

}
