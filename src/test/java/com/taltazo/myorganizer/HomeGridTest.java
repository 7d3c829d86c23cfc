/*
 * Checks the home grid as a user meets it: the order of collections and apps, and taps that start
 * an app or open a collection. It also covers Up and Back, the display-mode and show-empty menu
 * items, reloading on package broadcasts, and what a restart brings back. Each test installs fake
 * apps, starts the activity through OrganizerTestBase, and reads the grid's labels from its
 * adapter.
 */
package com.taltazo.myorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.MyCollections;
import com.taltazo.myorganizer.data.UserSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class HomeGridTest extends OrganizerTestBase {
    /**
     * The root grid when no other user app is installed. This app itself sits in Tools, so it does
     * not show there.
     */
    private static final List<String> ROOT = Arrays.asList("System", "Games", "Tools");

    @Test
    public void homeGridShowsCollectionsThenAppsByLabel() {
        // Clock, a system app, is not shown loose in the default mode, while Zebra, in no
        // collection, follows the collections. On the first run this app's own package is put into
        // Tools.
        install("com.example.zebra", "Zebra", false);
        install("com.example.clock", "Clock", true);
        start();

        assertEquals(Arrays.asList("System", "Games", "Tools", "Zebra"), labels());
        assertEquals(Arrays.asList(mActivity.getPackageName()),
                Data.getMyCollections().findCollection("Tools", null).getAppList());
    }

    @Test
    public void tapOnAppStartsItsLaunchIntent() {
        install("com.example.zebra", "Zebra", false);
        start();
        tap("Zebra");

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.example.zebra", started.getComponent().getPackageName());
    }

    @Test
    public void tapOnCollectionOpensItAgainAfterRestart() throws Exception {
        start();
        // Opening a collection lists only its members, names the action bar after it with Up
        // enabled, and hides the display-mode item.
        tap("Tools");
        assertEquals(Arrays.asList("My Organizer"), labels());
        assertEquals("Tools Collection", mActivity.getActionBar().getTitle());
        assertTrue((mActivity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(optionsMenu().findItem(R.id.action_apps_in_collections).isVisible());

        // The open collection is kept in a setting, so a new process reopens it.
        restart();
        assertEquals(Arrays.asList("My Organizer"), labels());
        assertEquals("Tools Collection", mActivity.getActionBar().getTitle());
    }

    @Test
    public void upAndBackReturnToRootAndBackAtRootFinishes() throws Exception {
        start();
        tap("Tools");
        // android.R.id.home is not an options-menu item, so menu() sends it as the Up button.
        // Going up clears the stored open collection.
        menu(android.R.id.home);
        assertEquals(ROOT, labels());
        assertTrue(optionsMenu().findItem(R.id.action_apps_in_collections).isVisible());
        assertEquals("My Organizer", mActivity.getActionBar().getTitle());
        assertNull(Data.userSettings().expandedCollection().get());

        tap("Tools");
        // The first Back only leaves the collection; a second Back at the root finishes the
        // activity.
        mActivity.onBackPressed();
        assertEquals(ROOT, labels());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void displayModeIsStoredAndReloadsTheGrid() throws Exception {
        install("com.example.zebra", "Zebra", false);
        start();
        // The chosen mode is stored and the grid reloads with the collections first, then every
        // app including this one.
        menu(R.id.action_apps_and_collections);
        assertEquals(UserSettings.DISPLAY_APPS_AND_COLLECTION, (int) Data.userSettings().displayAppCollection().get());
        assertEquals(Arrays.asList("System", "Games", "Tools", "My Organizer", "Zebra"), labels());
        // The action bar's own menu follows the new mode.
        Menu menu = optionsMenu();
        // The current mode's item is checked and disabled, while the other modes stay enabled.
        assertTrue(menu.findItem(R.id.action_apps_and_collections).isChecked());
        assertFalse(menu.findItem(R.id.action_apps_and_collections).isEnabled());
        assertTrue(menu.findItem(R.id.action_apps_in_collections).isEnabled());

        // With no collections only apps are listed, and the show-empty item is hidden because it
        // has nothing to act on.
        menu(R.id.action_apps_no_collections);
        assertEquals(Arrays.asList("My Organizer", "Zebra"), labels());
        menu = optionsMenu();
        assertFalse(menu.findItem(R.id.action_apps_no_collections).isEnabled());
        assertTrue(menu.findItem(R.id.action_apps_and_collections).isEnabled());
        assertFalse(menu.findItem(R.id.action_show_empty_collections).isVisible());
    }

    @Test
    public void showEmptyCollectionsToggles() throws Exception {
        start();
        // Show-empty starts on, so the first tap turns it off and leaves only Tools, the one
        // collection holding an app. A second tap brings the empty ones back.
        menu(R.id.action_show_empty_collections);
        assertFalse(Data.userSettings().showEmptyCollections().get());
        assertFalse(optionsMenu().findItem(R.id.action_show_empty_collections).isChecked());
        assertEquals(Arrays.asList("Tools"), labels());

        menu(R.id.action_show_empty_collections);
        assertEquals(ROOT, labels());
    }

    @Test
    public void installedAndRemovedAppsReloadTheGrid() {
        install("com.example.zebra", "Zebra", false);
        Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_AND_COLLECTION);
        start();
        // Zebra is placed in Games so that its removal also has to clear Games' stored list.
        Data.getMyCollections().findCollection("Games", null).addApp("com.example.zebra");
        Data.getMyCollections().save();

        install("com.example.chess", "Chess", false);
        // The broadcast reaches the loader's package receiver. One idle() is enough for the new
        // result because the base class runs background work inline.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess");
        assertEquals(Arrays.asList("System", "Games", "Tools", "Chess", "My Organizer", "Zebra"), labels());

        shadowOf(mActivity.getPackageManager()).removePackage("com.example.zebra");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.zebra");
        // Once Zebra is removed, Games is empty and its stored app list is gone.
        assertEquals(Arrays.asList("System", "Games", "Tools", "Chess", "My Organizer"), labels());
        assertNull(Data.userSettings().appsInCollection("Games").get());
    }

    @Test
    public void collectionsAndSettingsComeBackOnANewStart() throws Exception {
        install("com.example.zebra", "Zebra", false);
        start();
        // The mode change, the new collection and its member are all saved here, then read back by
        // a fresh process.
        menu(R.id.action_apps_and_collections);
        MyCollections collections = Data.getMyCollections();
        collections.addCollection("Work");
        collections.findCollection("Work", null).addApp("com.example.zebra");
        collections.save();

        restart();
        assertEquals(Arrays.asList("System", "Games", "Tools", "Work", "My Organizer", "Zebra"), labels());
        assertEquals(Arrays.asList("com.example.zebra"),
                Data.getMyCollections().findCollection("Work", null).getAppList());
    }

    private static void packageBroadcast(String action, String pkg) {
        // The package: URI matches the receiver's data-scheme filter; an intent without that
        // scheme would not reach it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }
}
