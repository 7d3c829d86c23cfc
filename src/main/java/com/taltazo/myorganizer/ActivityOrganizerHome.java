/*
 * Runs the organizer home screen, which hosts a FragmentOrganizerGrid in R.id.apps_grid and drives
 * it from the options menu and from local broadcasts. The menu picks one of three display modes
 * stored in Data.userSettings() and toggles whether empty collections are shown. Each change is
 * saved to settings first, and then the grid is told to reload. The screen is at root level while
 * the action bar lacks the home-as-up option, and it is inside a collection otherwise. Back and Up
 * inside a collection ask the fragment to restore its root list. The receiver is registered in
 * onCreate and removed in onDestroy, and it reloads the grid when apps or collections change.
 */
package com.taltazo.myorganizer;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.UserSettings;

public class ActivityOrganizerHome extends Activity
{
	/**
	 * Fragment tag used for both the edit and the add collection dialogs.
	 */
	private static String TAG_FRAGMENT_DIALOG = "dialog";
	/**
	 * Kept from onCreateOptionsMenu so onOptionsItemSelected can change the show-empty item at
	 * once; it stays null until the menu has been created.
	 */
	private Menu mMenu;
	/**
	 * Non-null only between registration in onCreate and removal in onDestroy.
	 */
	private BroadcastReceiver m_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_home);
		customizeLauncherUI();

		// Only actions sent through LocalBroadcastManager by BroadcastOrganizer reach this
		// receiver, so it must be removed from the same manager in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastOrganizer.APPS_COLLECTION_CHANGED);
		filter.addAction(BroadcastOrganizer.COLLECTION_ADDED);
		filter.addAction(BroadcastOrganizer.COLLECTION_DELETED);
		filter.addAction(BroadcastOrganizer.COLLECTION_RENAMED);
		m_receiver = new CollectionsBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);
	}

	@Override
	public void onDestroy()
	{
		// Clearing the field after removal makes a second onDestroy pass skip the unregister call.
		if (m_receiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
			m_receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
	    // Back inside a collection returns the grid to the root list instead of finishing the
	    // activity.
	    if (!isRootLevel())
	    	onUpButtonClicked();
	    else
	    	super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		mMenu = menu;
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_organizer_home, menu);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem inCollectionItem = menu.findItem(R.id.action_apps_in_collections);
		MenuItem andCollectionItem = menu.findItem(R.id.action_apps_and_collections);
		MenuItem noCollectionItem = menu.findItem(R.id.action_apps_no_collections);
		MenuItem showEmptyCollectionsItem = menu.findItem(R.id.action_show_empty_collections);
		// The mode and edit options exist only at root level.
		if (isRootLevel())
		{
			inCollectionItem.setVisible(true);
			andCollectionItem.setVisible(true);
			noCollectionItem.setVisible(true);
			// The current mode's item is checked and disabled so it cannot be chosen again, and
			// the other two are unchecked and enabled. The show-empty option is visible only in
			// the two modes that display collections.
			switch (Data.userSettings().displayAppCollection().get())
			{
				case UserSettings.DISPLAY_APPS_IN_COLLECTION:
					inCollectionItem.setCheckable(true);
					inCollectionItem.setChecked(true);
					inCollectionItem.setEnabled(false);
					
					andCollectionItem.setCheckable(false);
					andCollectionItem.setChecked(false);
					andCollectionItem.setEnabled(true);
					
					noCollectionItem.setCheckable(false);
					noCollectionItem.setChecked(false);
					noCollectionItem.setEnabled(true);

					showEmptyCollectionsItem.setVisible(true);
					break;
				case UserSettings.DISPLAY_APPS_AND_COLLECTION:
					inCollectionItem.setCheckable(false);
					inCollectionItem.setChecked(false);
					inCollectionItem.setEnabled(true);
					
					andCollectionItem.setCheckable(true);
					andCollectionItem.setChecked(true);
					andCollectionItem.setEnabled(false);
					
					noCollectionItem.setCheckable(false);
					noCollectionItem.setChecked(false);
					noCollectionItem.setEnabled(true);

					showEmptyCollectionsItem.setVisible(true);
					break;
				case UserSettings.DISPLAY_APPS_NO_COLLECTION:
					inCollectionItem.setCheckable(false);
					inCollectionItem.setChecked(false);
					inCollectionItem.setEnabled(true);

					andCollectionItem.setCheckable(false);
					andCollectionItem.setChecked(false);
					andCollectionItem.setEnabled(true);
					
					noCollectionItem.setCheckable(true);
					noCollectionItem.setChecked(true);
					noCollectionItem.setEnabled(false);

					showEmptyCollectionsItem.setVisible(false);
					break;
			}

			menu.findItem(R.id.action_edit_collections).setVisible(true);
			// The check mark is read back from settings on every menu preparation.
			boolean showEmptyCollections = Data.userSettings().showEmptyCollections().get();
			showEmptyCollectionsItem.setChecked(showEmptyCollections);
		}
		else
		{
			// Inside a collection, every mode, edit and show-empty option is hidden.
			inCollectionItem.setVisible(false);
			andCollectionItem.setVisible(false);
			noCollectionItem.setVisible(false);
			menu.findItem(R.id.action_edit_collections).setVisible(false);
			showEmptyCollectionsItem.setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
	    // Handle item selection
	    int id = item.getItemId();
	    
	    if (id == android.R.id.home)
	    	onUpButtonClicked();
	    else if (id == R.id.action_edit_collections)
	    	onEditCollectionsButtonClicked();
	    else if (id == R.id.action_add_collections)
	    	onAddCollectionsButtonClicked();
	    else if (id == R.id.action_apps_in_collections)
	    {
			// These values must match the cases in onPrepareOptionsMenu, which runs again after
			// invalidateOptionsMenu. The option's visibility is set here as well, so the open menu
			// matches the new mode at once.
			Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_IN_COLLECTION);
			reloadItems();
			invalidateOptionsMenu();
			mMenu.findItem(R.id.action_show_empty_collections).setVisible(true);
	    }
	    else if (id == R.id.action_apps_and_collections)
	    {
	    	Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_AND_COLLECTION);
			reloadItems();
			invalidateOptionsMenu();
			mMenu.findItem(R.id.action_show_empty_collections).setVisible(true);
	    }
	    else if (id == R.id.action_apps_no_collections)
	    {
	    	Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_NO_COLLECTION);
			reloadItems();
			invalidateOptionsMenu();
			mMenu.findItem(R.id.action_show_empty_collections).setVisible(false);
	    }
	    else if (id == R.id.action_show_empty_collections)
	    {
			// Flips the stored value, for example from false to true, then updates the check mark
			// directly, since no menu invalidation follows.
			boolean showEmptyCollections = !Data.userSettings().showEmptyCollections().get();

			Data.userSettings().showEmptyCollections().set(showEmptyCollections);
			item.setChecked(showEmptyCollections);
			
			reloadItems();
	    }
	    else
	    	handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void customizeLauncherUI()
	{
		// Shows the app logo in place of the icon when an action bar exists.
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setLogo(R.mipmap.ic_organizer);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		// The transparent background together with FLAG_SHOW_WALLPAPER lets the system wallpaper
		// show behind the grid.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER, 
							 WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
	}

	/**
	 * For example, display options with DISPLAY_HOME_AS_UP set give a non-zero mask, so the result
	 * is false and the screen counts as inside a collection.
	 */
	private boolean isRootLevel()
	{
		ActionBar actionBar = getActionBar();
		return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0;
	}

	private void onUpButtonClicked()
	{
		// The grid fragment holds the list state, so going up is delegated to it.
		FragmentOrganizerGrid frag = (FragmentOrganizerGrid) getFragmentManager().findFragmentById(R.id.apps_grid);
		frag.restoreRootItemList();
	}

	private void onEditCollectionsButtonClicked()
	{
		// While collections are still loading, the click does nothing.
		if (Data.getMyCollections().areCollectionsLoaded())
		{
			DlgFragmentEditCollections dlgFragment =
				DlgFragmentEditCollections.newInstance(null, false);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Adding the transaction to the back stack lets Back pop the dialog.
			ft.addToBackStack(null);
			dlgFragment.show(ft, TAG_FRAGMENT_DIALOG);
		}
	}

	private void onAddCollectionsButtonClicked()
	{
		if (Data.getMyCollections().areCollectionsLoaded())
		{
			DlgFragmentAddCollection dlgFragment =
					DlgFragmentAddCollection.newInstance(true);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			dlgFragment.show(ft, TAG_FRAGMENT_DIALOG);
		}
	}

	private void reloadItems()
	{
		// All reloads go through the grid fragment found by its layout id.
		FragmentOrganizerGrid frag = (FragmentOrganizerGrid) getFragmentManager().findFragmentById(R.id.apps_grid);
		frag.reloadItems();
	}
	
	private class CollectionsBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// An app moving between collections always reloads. Added, deleted or renamed
			// collections go through a mode check first.
			if (BroadcastOrganizer.APPS_COLLECTION_CHANGED.equals(action))
				onReceiveAppsCollectionChanged(context, intent);
			else if (BroadcastOrganizer.COLLECTION_ADDED.equals(action) ||
					 BroadcastOrganizer.COLLECTION_DELETED.equals(action) ||
					 BroadcastOrganizer.COLLECTION_RENAMED.equals(action))
				onReceiveCollectionUpdated(context, intent);
		}
	}

	private void onReceiveAppsCollectionChanged(Context context, Intent intent)
	{
		reloadItems();
	}

	private void onReceiveCollectionUpdated(Context context, Intent intent)
	{
		// Collection changes matter only in the two modes that show collections. In the
		// no-collection mode nothing is reloaded.
		int displayAppCollection = Data.userSettings().displayAppCollection().get();
		if (displayAppCollection == UserSettings.DISPLAY_APPS_IN_COLLECTION ||
			displayAppCollection == UserSettings.DISPLAY_APPS_AND_COLLECTION)
		{
			String action = intent.getAction();
			// An added collection triggers a reload only when empty collections are shown. For
			// example, in the in-collection mode with show-empty off, COLLECTION_ADDED is ignored,
			// but COLLECTION_DELETED reloads.
			if (!(BroadcastOrganizer.COLLECTION_ADDED.equals(action)) ||
				 Data.userSettings().showEmptyCollections().get())
			{
				reloadItems();
			}
		}
	}
}
