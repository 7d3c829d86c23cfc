/*
 * Static helpers that each build an intent with one action constant and its extras and send it
 * through LocalBroadcastManager, so only receivers in this process get it.
 */
package com.taltazo.myorganizer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends local, in-process broadcasts about collection changes. Action names are PKG joined with no
 * separator, for example "com.taltazo.myorganizerCOLLECTION_ADDED". Receivers must match them
 * through these constants.
 */
public class BroadcastOrganizer
{
	public static final String PKG = "com.taltazo.myorganizer";
	public static final String APPS_COLLECTION_CHANGED = PKG + "APPS_COLLECTION_CHANGED";
	public static final String COLLECTION_ADDED = PKG + "COLLECTION_ADDED";
	public static final String COLLECTION_DELETED = PKG + "COLLECTION_DELETED";
	public static final String COLLECTION_RENAMED = PKG + "COLLECTION_RENAMED";

	/**
	 * Extra keys that receivers read from the intents sent below.
	 */
	public static final String APP_PKG_NAME = "pkgName";
	public static final String COLLECTION_NAME = "collectionName";
	public static final String COLLECTION_OLD_NAME = "oldName";

	public static final void appsCollectionChanged(Context context, String appPkg)
	{
		Intent intent = new Intent(APPS_COLLECTION_CHANGED);
		intent.putExtra(APP_PKG_NAME, appPkg);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static final void collectionAdded(Context context, String addedCollection)
	{
		Intent intent = new Intent(COLLECTION_ADDED);
		intent.putExtra(COLLECTION_NAME, addedCollection);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static final void collectionDeleted(Context context, String deletedCollection)
	{
		Intent intent = new Intent(COLLECTION_DELETED);
		intent.putExtra(COLLECTION_NAME, deletedCollection);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static final void collectionRenamed(Context context,
											String renamedCollection,
											String newName)
	{
		// The new name goes under COLLECTION_NAME and the old one under COLLECTION_OLD_NAME. This
		// way, a receiver reading COLLECTION_NAME gets the current name for every collection
		// action.
		Intent intent = new Intent(COLLECTION_RENAMED);
		intent.putExtra(COLLECTION_NAME, newName);
		intent.putExtra(COLLECTION_OLD_NAME, renamedCollection);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
