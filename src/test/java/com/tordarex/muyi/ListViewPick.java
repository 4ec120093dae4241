/*
 * Clicks the item whose string form equals the text in an AlertDialog's list and returns
 * performItemClick's result; a null or non-alert dialog, or no match, gives false.
 */
package com.tordarex.muyi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

/** The user's tap on an item of a list dialog. */
final class ListViewPick {
    static boolean pick(Dialog dialog, String item) {
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return list.performItemClick(list, i, i);
            }
        }
        return false;
    }
}
