/*
 * Returns the photo index's layout resource, the same one whatever context is passed.
 */
package com.mivorio.dev623845.app1068115;

import android.content.Context;

/** Gives the layout of the photo index. */
final class LayoutIdProvider {
    private LayoutIdProvider() {
    }

    static int getLayoutId(Context context) {
        return R.layout.photo_index_main;
    }
}
