package com.tordarex.muyi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

/** The user's tap on an item of a list dialog. */
final class ListViewPick {
    static void pick(Dialog dialog, String item) {
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list, i, i);
            }
        }
    }
}
