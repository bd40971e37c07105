/*
 * A ViewPager subclass with only the two-argument constructor that layout inflation calls, so it
 * is built from XML.
 */
package com.mivorio.dev623845.app1068115;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The viewer's pager of photos. */
public class PhotoViewPager extends ViewPager {

    /** Cleared when a page is selected. */
    Object d;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
