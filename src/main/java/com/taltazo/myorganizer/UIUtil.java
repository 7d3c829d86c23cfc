/*
 * Shows the dialogs for editing one collection: a two-entry list dialog whose first entry opens
 * the rename dialog fragment and whose second opens a yes/no confirmation that deletes the
 * collection. Deletion goes through the shared MyCollections instance from Data and, when it
 * succeeds, is announced with BroadcastOrganizer.collectionDeleted.
 */
package com.taltazo.myorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.model.CollectionModel;

public class UIUtil {

    public static void showCollectionPopupMenu(Activity activity, CollectionModel collection) {
        final String title = String.format("Edit Collection %s", collection.getLabel());

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setTitle(title);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        arrayAdapter.add("   Rename");
        arrayAdapter.add("   Delete");
        // The which index follows the order the entries were added to the adapter, so 0 is Rename
        // and 1 is Delete; reordering the add calls means reordering these cases.
        dlgBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    {
                        DlgFragmentRenameCollection dlgFragment = DlgFragmentRenameCollection.newInstance(collection);
                        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                        // Adding the transaction to the back stack lets the back key dismiss the
                        // rename dialog and return to the previous state.
                        ft.addToBackStack(null);
                        dlgFragment.show(ft, null);
                    }
                    break;

                    case 1:
                        // Only the label is passed on; the collection is looked up again by name
                        // when the user confirms.
                        deleteCollection(activity, collection.getLabel());
                        break;
                }
            }
        });
        dlgBuilder.create().show();
    }

    private static void deleteCollection(final Activity activity, final String collectionName) {
        String msg = String.format("Are you sure you want to delete collection \"%s\"?" +
                "\nnote: Apps in collection %s will not be deleted.", collectionName, collectionName);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgBuilder.setTitle("Delete Collection");
        dlgBuilder.setMessage(msg);
        // Not cancelable, so the dialog closes only through No or Yes.
        dlgBuilder.setCancelable(false);
        dlgBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlgBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // removeCollection matches the name ignoring case and returns false when nothing
                // matched, in which case no broadcast is sent.
                if (Data.getMyCollections().removeCollection(collectionName)) {
                    BroadcastOrganizer.collectionDeleted(activity, collectionName);
                }
            }
        });
        dlgBuilder.create().show();
    }
}
