/*
 * Grid fragment that shows the items loaded by LoaderApps: either the whole root list of apps and
 * collections, or the apps of one expanded collection. The loaded list is kept in mItemList so
 * restoreRootItemList can return to the root without loading again. The expanded collection's
 * label is saved in user settings, so onLoadFinished reopens it after a reload. Tapping an app
 * launches it and tapping a collection expands it. A long press on an app opens a menu for
 * collections, app info and uninstall, and a long press on a modifiable collection opens its popup
 * menu.
 */
package com.taltazo.myorganizer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.model.AppModel;
import com.taltazo.myorganizer.model.CollectionModel;
import com.taltazo.myorganizer.model.ItemModel;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentOrganizerGrid extends FragmentGrid implements LoaderManager.LoaderCallbacks<ArrayList<ItemModel>> {

    private static String TAG_FRAGMENT_DIALOG = "dialog";
    private AdapterAppList mAdapter;
    /**
     * Root list from the last load, kept for restoreRootItemList; it becomes null when the loader
     * resets.
     */
    private ArrayList<ItemModel> mItemList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText("No Applications");

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new AdapterAppList(getActivity());
        setGridAdapter(mAdapter);

        // Start out with a progress indicator.
        setGridShown(false);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<ItemModel>> onCreateLoader(int id, Bundle bundle) {
        return new LoaderApps(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ItemModel>> loader, ArrayList<ItemModel> items) {
        mItemList = items;

        // Example: if "Games" was saved and a collection "Games" still exists, it is shown
        // expanded; if it no longer exists, the root list is shown instead.
        String expandedCollection = Data.userSettings().expandedCollection().get();
        if (expandedCollection == null) {
            mAdapter.setData(items);
        }
        else {
            CollectionModel expanded = Data.getMyCollections().findCollection(expandedCollection, null);
            if (expanded == null) {
                mAdapter.setData(items);
            }
            else {
                displayOneCollection(expanded);
            }
        }

        // The list should now be shown.
        if (isResumed()) {
            // The grid is revealed with animation only while resumed; otherwise it appears without
            // one.
            setGridShown(true);
        } else {
            setGridShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ItemModel>> loader) {
        // Both the cached list and the adapter drop the loader's data, which is no longer valid
        // after a reset.
        mItemList = null;
        mAdapter.setData(null); 
    }

    @Override
    public void onGridItemClick(GridView g, View v, int position, long id) {
        // The item comes from the adapter, so the same handler works in both the root view and the
        // expanded view.
        ItemModel item = (ItemModel) getGridAdapter().getItem(position);
        if (item instanceof AppModel) {
            AppModel app = (AppModel) item;
            // getLaunchIntentForPackage returns null for a package without a launchable activity,
            // and the tap then does nothing.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(app.getApplicationPackageName());
            if (intent != null) {
                startActivity(intent);
            }
        }
        else if (item instanceof CollectionModel) {
            displayOneCollection((CollectionModel) item);
        }
    }

    @Override
    public boolean onGridItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ItemModel item = (ItemModel) getGridAdapter().getItem(position);
        if (item instanceof AppModel) {
            final AppModel app = (AppModel) item;
            showAppItemLongPressDialog(app);
            return true;
        }
        else if (item instanceof CollectionModel) {
            CollectionModel collection = (CollectionModel) item;
            // Collections that cannot be modified, like any other item type, return false.
            if (collection.canBeModified()) {
                UIUtil.showCollectionPopupMenu(getActivity(), collection);
                return true;
            }
        }
        return false;
    }

    public void reloadItems() {
        // restartLoader drops the current load and starts a fresh one, which ends in
        // onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void restoreRootItemList() {
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        // onPrepareOptionsMenu shows the mode items only at the root.
        getActivity().invalidateOptionsMenu();
        setActionBarTitle(getString(R.string.app_name));
        // The root list is restored from the cache, and clearing the saved label makes the next
        // load show the root as well.
        mAdapter.setData(mItemList);
        Data.userSettings().expandedCollection().set(null);
    }

    private void displayOneCollection(CollectionModel collection) {
        ArrayList<ItemModel> appList = new ArrayList<ItemModel>();
        // An AppModel is built for each package; if the package is not installed, its label is not
        // loaded but it is still listed.
        for (String pkg : collection.getAppList()) {
            AppModel appModel = new AppModel(pkg);
            try {
                ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(pkg, 0);
                appModel.loadLabel(getActivity(), appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appList.add(appModel);
        }
        // The loader's comparator is used, so the expanded view is ordered the same way as the
        // root list.
        Collections.sort(appList, LoaderApps.ALPHA_COMPARATOR);

        mAdapter.setData(appList);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        // onPrepareOptionsMenu shows the mode items only at the root.
        getActivity().invalidateOptionsMenu();
        String label = collection.getLabel();
        if (label != null) {
            setActionBarTitle(String.format("%s Collection", label));
        }

        // Saving the label lets onLoadFinished reopen this collection after a reload.
        Data.userSettings().expandedCollection().set(collection.getLabel());
    }

    private void setActionBarTitle(String title) {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(title);
    }

    private void showAppItemLongPressDialog(final AppModel app) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
        dlgBuilder.setIcon(app.getIcon(getActivity()));
        dlgBuilder.setTitle(app.getLabel());

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        // The order of these rows is the index that onClick receives: 0 for collections, 1 for app
        // info, and 2 for uninstall, which exists only when it was added.
        arrayAdapter.add(app.isInCollection() ? "   Edit Collections" : "   Choose Collections");
        arrayAdapter.add("   App Info");
        if (canAppBeUninstalled(app.getApplicationPackageName())) {
            arrayAdapter.add("   Uninstall");
        }

        dlgBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // isInCollection is passed on so the dialog can pick its title wording.
                    DlgFragmentEditCollections dlgFragment = DlgFragmentEditCollections.newInstance(app, app.isInCollection());
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.addToBackStack(null);
                    dlgFragment.show(ft, TAG_FRAGMENT_DIALOG);
                    break;
                case 1:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The settings screen is started in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + app.getApplicationPackageName()));
                    startActivity(intent);
                    break;
                case 2:
                    Uri packageURI = Uri.parse("package:" + app.getApplicationPackageName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                    startActivity(uninstallIntent);
                    break;
                }
            }

        });
        dlgBuilder.create().show();
    }

    /**
     * Returns false for this app's own package and for system apps; if the lookup throws, it falls
     * through and returns true.
     */
    private boolean canAppBeUninstalled(String pkg) {
        ApplicationInfo selfApp = getActivity().getApplicationInfo();
        if (!pkg.equals(selfApp.packageName)) {
            try {
                ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(pkg, 0);
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

}
