/*
 * Shows a dialog listing every collection, in one of two modes chosen by whether a package name
 * arrived in the arguments. With a package, each row is a checkbox for whether that app belongs to
 * the collection. mListCheckedState mirrors the rows by index, and OK writes those ticks into the
 * non-system collections, saves, and broadcasts the change. Without a package, the list manages
 * collections instead: tapping a modifiable one opens its popup menu, and OK only closes. While
 * started, a local broadcast receiver refreshes the list on collection add, delete or rename, and
 * for an add it inserts a checked slot so the array stays aligned with the rows.
 */
package com.taltazo.myorganizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.MyCollections;
import com.taltazo.myorganizer.model.AppModel;
import com.taltazo.myorganizer.model.CollectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class DlgFragmentEditCollections extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Fragment tag under which the add-collection dialog is shown on top of this one.
     */
    private static String TAG_FRAGMENT_DIALOG = "dialog";

    /**
     * Argument keys written by newInstance and read back in setup; IN_ANY_COLLECTION only affects
     * the title wording.
     */
    public static String PKG = "pkg";
    public static String IN_ANY_COLLECTION = "inAnyCollection";

    private AdapterCollectionList mAdapter;
    private ListView mListView;
    /**
     * One entry per collection, in the order of Data.getMyCollections().getCollections(), so entry
     * i belongs to list row i; it stays null when no package was given.
     */
    private boolean[] mListCheckedState;
    /**
     * Package being assigned to collections, read from the arguments in setup; null selects the
     * collection-management mode.
     */
    private String mAppPkg;
    private BroadcastReceiver m_receiver;

    /**
     * With a null app the bundle stays empty, so setup finds no package and the dialog opens in
     * management mode.
     */
    public static DlgFragmentEditCollections newInstance(AppModel app, boolean inAnyCollection) {
        DlgFragmentEditCollections frag = new DlgFragmentEditCollections();
        Bundle args = new Bundle();
        if (app != null) {
            args.putString(PKG, app.getApplicationPackageName());
            args.putBoolean(IN_ANY_COLLECTION, inAnyCollection);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dlgView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_collections, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setup has to run before the Cancel check below, because setup is where mAppPkg is read
        // from the arguments.
        setup(builder, dlgView);
        builder.setView(dlgView);
        // A null listener here is only a placeholder: onShow replaces the buttons' click
        // listeners, so the dialog closes only where a handler calls dismiss().
        builder.setPositiveButton("OK", null);
        if (mAppPkg != null) {
            builder.setNegativeButton("Cancel", null);
        }

        final AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onOKButtonClicked();
                    }

                });
                
                // Cancel closes the dialog without writing any ticks back to the collections.
                b = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                    
                });
            }

        });
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver lives from onStart to onStop, so the list only follows collection changes
        // while the dialog is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastOrganizer.COLLECTION_ADDED);
        filter.addAction(BroadcastOrganizer.COLLECTION_DELETED);
        filter.addAction(BroadcastOrganizer.COLLECTION_RENAMED);
        m_receiver = new CollectionsBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(m_receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check and the reset keep a repeated onStop from unregistering the same receiver
        // twice.
        if (m_receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_receiver);
            m_receiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only buttons wired in setup reach this switch; select all and unselect all are wired
        // only in package mode.
        switch (view.getId()) {
        case R.id.edit_collections_select_all:
            onSelectAllButtonClicked();
            break;
        case R.id.edit_collections_unselect_all:
            onUnselectAllButtonClicked();
            break;
        case R.id.edit_collections_add_collection_button:
            onAddCollectionButtonClicked();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the ListView has already toggled the row before this callback,
        // so isChecked() returns the new state.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        if (mAppPkg != null) {
            onItemClicked(checkedTextView, position);
        }
        else {
            // The position indexes straight into the collection list, which relies on the adapter
            // showing that list in the same order.
            CollectionModel collection = Data.getMyCollections().getCollections().get(position);
            if (collection.canBeModified()) {
                UIUtil.showCollectionPopupMenu(getActivity(), collection);
            }
        }
    }

    private void setup(AlertDialog.Builder dlgBuilder, View dlgView) {
        // If there are no arguments, the defaults give management mode with the plain title.
        boolean inAnyCollection = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAppPkg = bundle.getString(PKG);
            inAnyCollection = bundle.getBoolean(IN_ANY_COLLECTION);
        }

        // Example: with a package that is in no collection the title reads "Choose Collections for
        // <label>", and with one already in a collection it reads "Edit Collections for <label>".
        String title = "Edit Collections";
        if (mAppPkg != null) {
            if (!inAnyCollection) {
                title = "Choose Collections";
            }
            try {
                PackageManager pm = getActivity().getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(mAppPkg, 0);
                Drawable icon = pm.getApplicationIcon(appInfo);
                dlgBuilder.setIcon(icon);

                CharSequence appLabel = appInfo.loadLabel(getActivity().getPackageManager());
                title = title + " for " + appLabel;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        dlgBuilder.setTitle(title);

        mAdapter = new AdapterCollectionList(getActivity(), mAppPkg != null);
        mListView = (ListView) dlgView.findViewById(R.id.edit_collections_list);
        mListView.setAdapter(mAdapter);
        // Multiple-choice mode lets the ListView keep one check per row, which checkListView sets
        // from mListCheckedState.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);

        MyCollections collections = Data.getMyCollections();
        mAdapter.setData(collections.getCollections());
        // The checked state is built from the same collection list just given to the adapter, so
        // the array index matches the row.
        setupListCheckedState();
        checkListView(mListCheckedState);

        Button addBtn = (Button) dlgView.findViewById(R.id.edit_collections_add_collection_button);
        addBtn.setOnClickListener(this);
        if (mAppPkg != null) {
            dlgView.findViewById(R.id.edit_collections_description).setVisibility(View.GONE);
            dlgView.findViewById(R.id.edit_collections_select_all).setOnClickListener(this);
            dlgView.findViewById(R.id.edit_collections_unselect_all).setOnClickListener(this);
        }
        else {
            dlgView.findViewById(R.id.edit_collections_select_all).setVisibility(View.GONE);
            dlgView.findViewById(R.id.edit_collections_unselect_all).setVisibility(View.GONE);
            // In management mode the select buttons are hidden, so the add button is centered on
            // its own.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
    }

    private void onItemClicked(CheckedTextView checkedTextView, int position) {
        // Rows without a slot in the array are ignored, and so is every click in management mode,
        // where the array is null.
        if (mListCheckedState != null && position < mListCheckedState.length) {
            // By the time the click arrives the ListView has already flipped row 0, so writing the
            // saved value back undoes the toggle.
            if (position == 0) {
                // Keep the first item in its original checked state
                mListView.setItemChecked(position, mListCheckedState[0]);
            }
            else {
                mListCheckedState[position] = checkedTextView.isChecked();
            }
        }
    }

    private void onOKButtonClicked() {
        if (mAppPkg == null) {
            dismiss();
        }
        else {
            // Index i advances for every collection, system ones included, so it stays in step
            // with mListCheckedState even though system collections are never changed.
            List<CollectionModel> collections = Data.getMyCollections().getCollections();
            ListIterator<CollectionModel> li = collections.listIterator();
            int i = 0;
            while (li.hasNext()) {
                CollectionModel cm = li.next();
                if (!cm.isSystem()) {
                    if (mListCheckedState[i]) {
                        // The containsApps check keeps the package from being added twice to a
                        // collection it is already in.
                        if (!cm.containsApps(mAppPkg)) {
                            cm.addApp(mAppPkg);
                        }
                    }
                    else {
                        cm.removeApp(mAppPkg);
                    }
                }
                ++i;
            }

            // The collections are saved once, after all of them are updated, and only then is the
            // change broadcast for other screens.
            Data.getMyCollections().save();

            BroadcastOrganizer.appsCollectionChanged(getActivity(), mAppPkg);
            dismiss();
        }
    }

    private void onSelectAllButtonClicked() {
        // The loop starts at 1, so the first row keeps its state, the same as in onItemClicked.
        for (int i = 1; i < mListCheckedState.length; ++i) {
            mListCheckedState[i] = true;
        }
        checkListView(mListCheckedState);
    }

    private void onUnselectAllButtonClicked() {
        for (int i = 1; i < mListCheckedState.length; ++i) {
            mListCheckedState[i] = false;
        }
        checkListView(mListCheckedState);
    }

    private void onAddCollectionButtonClicked() {
        // The add dialog is shown through a back-stacked transaction on the same fragment manager,
        // with this dialog still open beneath it.
        DlgFragmentAddCollection dlgFragment = DlgFragmentAddCollection.newInstance(false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        dlgFragment.show(ft, TAG_FRAGMENT_DIALOG);
    }

    private void setupListCheckedState() {
        if (mAppPkg != null) {
            MyCollections myCollections = Data.getMyCollections();
            List<CollectionModel> collections = myCollections.getCollections();
            // Example: for collections [A, B, C] with the app only in B, the array becomes [false,
            // true, false].
            mListCheckedState = new boolean[collections.size()];
            ListIterator<CollectionModel> li = collections.listIterator();
            int i = 0;
            while (li.hasNext()) {
                CollectionModel cm = li.next();
                mListCheckedState[i] = cm.getAppList().contains(mAppPkg);
                ++i;
            }
        }
    }

    /**
     * This does nothing in management mode, where no checked state exists.
     */
    private void checkListView(boolean[] checkedState) {
        if (mAppPkg != null) {
            for (int i = 0; i < checkedState.length; ++i) {
                mListView.setItemChecked(i, checkedState[i]);
            }
        }
    }

    private class CollectionsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the actions; this check repeats the same three actions.
            String action = intent.getAction();
            if (BroadcastOrganizer.COLLECTION_ADDED.equals(action)
                    || BroadcastOrganizer.COLLECTION_DELETED.equals(action)
                    || BroadcastOrganizer.COLLECTION_RENAMED.equals(action)) {
                onReceiveCollectionUpdated(context, intent);
            }
        }

    }

    private void onReceiveCollectionUpdated(Context context, Intent intent) {
        // Update the list one more time
        MyCollections myCollections = Data.getMyCollections();
        // The collection list is read again so the adapter shows the added, removed or renamed
        // entry.
        ArrayList<CollectionModel> collections = myCollections.getCollections();
        mAdapter.setData(collections);

        String action = intent.getAction();
        // A deletion only refreshes the list; there is no collection left to select.
        if (!BroadcastOrganizer.COLLECTION_DELETED.equals(action)) {
            // Find the index of the added/renamed collection and select it.
            String collectionName = intent.getStringExtra(BroadcastOrganizer.COLLECTION_NAME);
            // The broadcast names the added or renamed collection, and it is looked up by that
            // name to find its row.
            final CollectionModel cm = myCollections.findCollection(collectionName, null);
            if (cm != null) {
                int position = myCollections.getCollections().indexOf(cm);
                // Scrolls the list so the affected row comes into view.
                mListView.setSelection(position);

                // If this is an app-collection dialog and a new collection is added, automatically
                // check the new list item.
                if (BroadcastOrganizer.COLLECTION_ADDED.equals(action) && mAppPkg != null) {
                    // The new collection pushes later rows down by one, so the array is rebuilt
                    // one entry longer. Example: old [T, F] for [A, C] and B added at position 1
                    // gives new[0]=T, new[2]=old[1]=F, and then new[1]=true, so the result is [T,
                    // T, F].
                    boolean[] oldCheckedState = mListCheckedState;
                    mListCheckedState = new boolean[collections.size()];
                    int i;
                    for (i = 0; i < position; ++i) {
                        mListCheckedState[i] = oldCheckedState[i];
                    }
                    for (i = position; i < mListCheckedState.length; ++i) {
                        mListCheckedState[i] = oldCheckedState[i-1];
                    }
                    mListCheckedState[position] = true;
                    checkListView(mListCheckedState);
                }
            }
        }
    }

}
