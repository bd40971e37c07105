/*
 * A single-method callback that receives the tapped cell's position.
 */
package com.mivorio.dev623845.app1068115;

/** Told which photo of the index was tapped. */
public interface ItemClickListener {
    void onItemClick(int position);
}
