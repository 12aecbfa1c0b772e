// Stand-in for com.futuremind.recyclerviewfastscroll.SectionTitleProvider (RecyclerView-FastScroll
// library, not served by any registry here): an adapter that names the section of each position,
// for the scroller's bubble.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
