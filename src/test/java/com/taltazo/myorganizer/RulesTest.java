/*
 * Checks the data rules directly, without the UI. It covers MyCollections' add and remove results
 * and what it saves, and syncing collections with the installed apps. It also covers LoaderApps'
 * order in each display mode and its first-run seeding, plus UserSettings defaults. load() runs a
 * new loader's background work on the test thread and returns labels, so each call reflects the
 * settings and packages of that moment.
 */
package com.taltazo.myorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.MyCollections;
import com.taltazo.myorganizer.data.UserSettings;
import com.taltazo.myorganizer.model.AppModel;
import com.taltazo.myorganizer.model.CollectionModel;
import com.taltazo.myorganizer.model.ItemModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the jobs: MyCollections, LoaderApps and Setting. */
public class RulesTest extends OrganizerTestBase {

    @Test
    public void addAndRemoveCollectionResults() {
        MyCollections collections = Data.getMyCollections();
        // An exact duplicate, a case-only duplicate, and an empty or null name each have their own
        // result code.
        assertEquals(MyCollections.ERR_SUCCEED, collections.addCollection("Work"));
        assertEquals(MyCollections.ERR_DUPLICATE, collections.addCollection("Work"));
        assertEquals(MyCollections.ERR_DUP_CASEINSENSITIVE, collections.addCollection("WORK"));
        assertEquals(MyCollections.ERR_INVALID_INPUT, collections.addCollection(""));
        assertEquals(MyCollections.ERR_INVALID_INPUT, collections.addCollection((String) null));

        // Removal ignores case: "work" removes "Work", while the unknown "Play" gives false.
        // Removing the last collection deletes the stored setting instead of leaving it empty.
        assertFalse(collections.removeCollection("Play"));
        assertTrue(collections.removeCollection("work"));
        assertTrue(collections.getCollections().isEmpty());
        assertNull(Data.userSettings().myCollections().get());
    }

    @Test
    public void savedCollectionsReadBackInANewInstance() {
        MyCollections collections = Data.getMyCollections();
        collections.addCollection("Work");
        collections.addCollection("Empty");
        CollectionModel work = collections.findCollection("Work", null);
        work.addApp("com.example.a");
        work.addApp("com.example.b");
        // The System collection is not saved: the new instance reads back only Empty and Work, in
        // sorted order, and an empty collection survives.
        collections.addCollection(new CollectionModel(CollectionModel.SYSTEM));
        collections.save();

        // A new MyCollections reads from settings rather than from memory.
        MyCollections again = new MyCollections();
        assertEquals("[Empty, Work]", again.getCollections().toString());
        assertEquals(Arrays.asList("com.example.a", "com.example.b"),
                again.findCollection("Work", null).getAppList());
        assertTrue(again.findCollection("Empty", null).isEmpty());
    }

    @Test
    public void syncDropsAppsThatAreGoneAndSystemCollections() {
        MyCollections collections = Data.getMyCollections();
        collections.addCollection("Work");
        collections.findCollection("Work", null).addApp("com.example.a");
        collections.findCollection("Work", null).addApp("com.example.gone");
        collections.addCollection(new CollectionModel(CollectionModel.SYSTEM));
        collections.save();

        // Only com.example.a is passed as installed, so the sync drops com.example.gone from Work,
        // drops System, marks the app as in a collection, and saves Work's shorter list.
        AppModel app = new AppModel("com.example.a");
        collections.syncCollectionWithContainedApps(new ArrayList<ItemModel>(Arrays.asList(app)));
        assertEquals("[Work]", collections.getCollections().toString());
        assertTrue(app.isInCollection());
        assertEquals("com.example.a", Data.userSettings().appsInCollection("Work").get());
    }

    @Test
    public void loaderOrderInEachDisplayMode() {
        install("com.example.zebra", "Zebra", false);
        install("com.example.apple", "apple", false);
        install("com.example.clock", "Clock", true);
        // In the default mode the collections come first, then loose non-system apps sorted by
        // label regardless of case, so apple comes before Zebra. Clock, a system app, and this
        // app, kept in Tools, are not listed loose.
        assertEquals(Arrays.asList("System", "Games", "Tools", "apple", "Zebra"), load());

        Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_AND_COLLECTION);
        // Apps and collections: all apps follow the collections, system ones included.
        assertEquals(Arrays.asList("System", "Games", "Tools", "apple", "Clock", "My Organizer", "Zebra"), load());

        Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_NO_COLLECTION);
        // No collections: only the apps are listed.
        assertEquals(Arrays.asList("apple", "Clock", "My Organizer", "Zebra"), load());

        Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_IN_COLLECTION);
        // With show-empty off, the empty Games drops out, while System, holding Clock, and Tools,
        // holding this app, stay.
        Data.userSettings().showEmptyCollections().set(false);
        assertEquals(Arrays.asList("System", "Tools", "apple", "Zebra"), load());
    }

    @Test
    public void firstRunSeedsGamesOnlyWhenFewerThanTwoSpecialCollections() throws Exception {
        install("com.facebook.katana", "Katana", false);
        install("com.google.android.gm", "Gmail", true);
        // These packages lead to a Facebook collection. With only one special collection Games is
        // added too, and a second load adds nothing more.
        assertEquals(Arrays.asList("System", "Facebook", "Games", "Tools"), load());
        assertEquals(Arrays.asList("System", "Facebook", "Games", "Tools"), load());

        // A new install with a second special collection gets no Games.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_user", Context.MODE_PRIVATE)
                .edit().clear().commit();
        // Clearing the settings file and the in-memory collections acts as a fresh install. The
        // first two apps stay installed, and Yahoo Mail brings a second special collection, so
        // Games is left out.
        newProcess();
        install("com.yahoo.mobile.client.android.mail", "Yahoo Mail", false);
        assertEquals(Arrays.asList("System", "Facebook", "Tools", "Yahoo"), load());
    }

    @Test
    public void settingDefaultsAndRemovalOnEmptyOrNull() {
        UserSettings settings = Data.userSettings();
        // Defaults before anything is stored: apps-in-collection mode, show-empty on, special
        // collections not yet processed, and no saved collections.
        assertEquals(UserSettings.DISPLAY_APPS_IN_COLLECTION, (int) settings.displayAppCollection().get());
        assertTrue(settings.showEmptyCollections().get());
        assertFalse(settings.specialCollectionsProcessed().get());
        assertNull(settings.myCollections().get());

        settings.expandedCollection().set("Work");
        // Setting an empty string removes the value, and so does setting null.
        settings.expandedCollection().set("");
        assertNull(settings.expandedCollection().get());
        settings.appsInCollection("Work").set("com.example.a");
        settings.appsInCollection("Work").set(null);
        assertNull(settings.appsInCollection("Work").get());
    }

    private static List<String> load() {
        List<String> labels = new ArrayList<>();
        // A new loader for each call, with loadInBackground called directly rather than through
        // the loader framework.
        for (ItemModel item : new LoaderApps(RuntimeEnvironment.getApplication()).loadInBackground()) {
            labels.add(item.getLabel());
        }
        return labels;
    }
}
