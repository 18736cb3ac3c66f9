// Stand-in for com.kelin.banner.BannerEntry (kelin banner library, not served by a registry here): one page of a
// BannerView, with only the members this app uses.
package com.kelin.banner;

import android.view.View;
import android.view.ViewGroup;

public interface BannerEntry<VALUE> {
    /** Makes the page's view; parent is the BannerView, the view is not attached yet. */
    View onCreateView(ViewGroup parent);

    /** The value a page click reports. */
    VALUE getValue();

    /** Whether newEntry shows the same as this one, so setEntries may keep the current page. */
    boolean same(BannerEntry newEntry);
}
