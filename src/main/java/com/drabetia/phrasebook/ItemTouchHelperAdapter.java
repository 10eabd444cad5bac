/*
 * Callbacks for moving a list item between positions and dismissing one.
 */
package com.drabetia.phrasebook;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
