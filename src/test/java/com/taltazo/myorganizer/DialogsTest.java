/*
 * Drives the collection dialogs and the app long-press menu through the real UI under Robolectric,
 * using the helpers of OrganizerTestBase. Each test starts the home activity, opens a dialog from
 * the menu or a long press, and types or presses buttons in the latest dialog. It then checks the
 * error texts, the toasts, the dialog's list rows, the grid labels and the values stored in
 * UserSettings. Lists of rows are compared as strings, so their order matters.
 */
package com.taltazo.myorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.UserSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogsTest extends OrganizerTestBase {

    @Test
    public void addCollectionsWithNextAndDuplicateErrors() throws Exception {
        // With the name field empty, both Add (positive) and Add-and-next (neutral) start
        // disabled.
        start();
        menu(R.id.action_add_collections);
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertFalse(dialog().getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        type(R.id.add_collection_edit, "Work");
        // Neutral adds the collection but keeps the dialog open with the field cleared, ready for
        // the next name.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Collection \"Work\" is added.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.add_collection_edit));

        // "games" differs from the existing "Games" only in case, so the dialog shows the case
        // note. The exact name "Games" gets the plain duplicate message instead.
        type(R.id.add_collection_edit, "games");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Collection \"games\" already exists but upper-lower cases maybe different.",
                text(R.id.add_collection_error));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.add_collection_error).getVisibility());
        type(R.id.add_collection_edit, "Games");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Collection \"Games\" already exists.", text(R.id.add_collection_error));

        // The surrounding spaces are trimmed, so " Music " is stored as "Music". The grid keeps
        // System first and the rest sorted by name. The stored setting joins the user collections
        // with newlines and leaves System out.
        type(R.id.add_collection_edit, " Music ");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("System", "Games", "Music", "Tools", "Work"), labels());
        assertEquals("Games\nMusic\nTools\nWork", Data.userSettings().myCollections().get());
    }

    @Test
    public void editCollectionsListFollowsAddsRenamesAndDeletes() throws Exception {
        start();
        menu(R.id.action_edit_collections);
        AlertDialog edit = dialog();
        ListView list = (ListView) edit.findViewById(R.id.edit_collections_list);
        assertEquals("[System, Games, Tools]", rows(list).toString());
        // Tapping the System row at position 0 opens nothing, so the latest dialog is still the
        // edit list.
        clickRow(list, 0);
        assertSame(edit, dialog());

        // Opened from the edit list, the add dialog hides its neutral button, and a collection
        // added there shows up in the open list.
        edit.findViewById(R.id.edit_collections_add_collection_button).performClick();
        idle();
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        type(R.id.add_collection_edit, "Work");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[System, Games, Tools, Work]", rows(list).toString());

        // The rows are now System, Games, Tools, Work, so row 2 is Tools. Renaming it to Apps
        // re-sorts the list and puts Apps before Games.
        clickRow(list, 2);
        choose("Rename");
        type(R.id.edit1_collection_edit, "Apps");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[System, Apps, Games, Work]", rows(list).toString());

        // Row 2 is now Games, which is removed once the confirm dialog is accepted.
        clickRow(list, 2);
        choose("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[System, Apps, Work]", rows(list).toString());
    }

    @Test
    public void renameCollectionFromLongPress() {
        start();
        longPress("Tools");
        choose("Rename");
        // Rename stays disabled until something is typed.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // A name that matches another collection apart from case is rejected here with the
        // choose-a-different-name message, unlike the add dialog's case note.
        type(R.id.edit1_collection_edit, "games");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Collection \"games\" already exists.\nPlease choose a different name.",
                text(R.id.edit1_collection_error));

        // A case change of the collection's own name is accepted. The stored app list, holding
        // this app itself, moves from the "Tools" key to "tools" and the old key is removed.
        type(R.id.edit1_collection_edit, "tools");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Collection \"Tools\" is renamed to \"tools\".", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("System", "Games", "tools"), labels());
        assertEquals(mActivity.getPackageName(), Data.userSettings().appsInCollection("tools").get());
        assertNull(Data.userSettings().appsInCollection("Tools").get());
    }

    @Test
    public void deleteCollectionFromLongPressKeepsItsApps() {
        install("com.example.zebra", "Zebra", false);
        start();
        // Long pressing the System collection opens no dialog at all.
        longPress("System");
        assertNull(ShadowDialog.getLatestDialog());
        // Zebra is put into Games through the data layer, so the default mode hides it at the
        // root. Once Games is deleted, Zebra shows again as a loose app after the collections.
        Data.getMyCollections().findCollection("Games", null).addApp("com.example.zebra");
        Data.getMyCollections().save();

        longPress("Games");
        choose("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("System", "Tools", "Zebra"), labels());
        assertNull(Data.userSettings().appsInCollection("Games").get());
        assertEquals("Tools", Data.userSettings().myCollections().get());
    }

    @Test
    public void appMenuOffersUninstallOnlyForOtherUserApps() {
        install("com.example.zebra", "Zebra", false);
        install("com.example.clock", "Clock", true);
        Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_AND_COLLECTION);
        start();
        longPress("Zebra");
        // Zebra, a non-system app in no collection, gets Choose Collections and is the only one
        // offered Uninstall. Clock, a system app, and this app itself get Edit Collections and no
        // Uninstall.
        assertEquals("[Choose Collections, App Info, Uninstall]", dialogRows().toString());
        longPress("Clock");
        assertEquals("[Edit Collections, App Info]", dialogRows().toString());
        longPress("My Organizer");
        assertEquals("[Edit Collections, App Info]", dialogRows().toString());
    }

    @Test
    public void chooseCollectionsForAnApp() {
        install("com.example.zebra", "Zebra", false);
        Data.userSettings().displayAppCollection().set(UserSettings.DISPLAY_APPS_AND_COLLECTION);
        start();
        longPress("Zebra");
        choose("Choose Collections");
        AlertDialog collections = dialog();
        ListView list = (ListView) collections.findViewById(R.id.edit_collections_list);
        // Select all checks Games and Tools (rows 1 and 2) and unselect all clears them; row 0 is
        // System.
        collections.findViewById(R.id.edit_collections_select_all).performClick();
        assertTrue(list.isItemChecked(1) && list.isItemChecked(2));
        collections.findViewById(R.id.edit_collections_unselect_all).performClick();
        assertFalse(list.isItemChecked(1) || list.isItemChecked(2));
        // Checks Games only.
        clickRow(list, 1);

        // A collection added from this dialog comes back already checked, so Work at row 3 is
        // selected along with Games.
        collections.findViewById(R.id.edit_collections_add_collection_button).performClick();
        idle();
        type(R.id.add_collection_edit, "Work");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[System, Games, Tools, Work]", rows(list).toString());
        assertTrue(list.isItemChecked(3));

        // Confirming stores Zebra under both Games and Work. In this mode the grid lists the
        // collections and then every app, so Zebra still appears.
        collections.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.example.zebra", Data.userSettings().appsInCollection("Games").get());
        assertEquals("com.example.zebra", Data.userSettings().appsInCollection("Work").get());
        assertEquals(Arrays.asList("System", "Games", "Tools", "Work", "My Organizer", "Zebra"), labels());

        // Zebra is now in a collection, so its menu row reads Edit Collections, and the list opens
        // with Zebra's saved choice: Games and Work checked, Tools not.
        longPress("Zebra");
        choose("Edit Collections");
        list = (ListView) dialog().findViewById(R.id.edit_collections_list);
        assertTrue(list.isItemChecked(1) && list.isItemChecked(3));
        assertFalse(list.isItemChecked(2));
    }

    @Test
    public void appInfoStartsTheAppDetailsSettings() {
        install("com.example.zebra", "Zebra", false);
        start();
        longPress("Zebra");
        choose("App Info");
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        // App Info opens the system's app details screen with a package: URI naming the pressed
        // app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.example.zebra", started.getDataString());
    }

    @Test
    public void uninstallStartsTheUninstaller() {
        install("com.example.zebra", "Zebra", false);
        start();
        longPress("Zebra");
        choose("Uninstall");
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        // Uninstall hands the same package: URI to the platform uninstaller.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, started.getAction());
        assertEquals("package:com.example.zebra", started.getDataString());
    }

    private static String text(int id) {
        // Always reads from the most recent dialog, so it has to be called while the dialog under
        // test is the latest one shown.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads the rows through the adapter rather than child views, so rows not laid out still
        // count; each row is its item's toString.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private static List<String> dialogRows() {
        List<String> rows = new ArrayList<>();
        for (CharSequence row : shadowOf(dialog()).getItems()) {
            // Rows are trimmed, as in choose, so they compare with the same strings that choose
            // looks for.
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void clickRow(ListView list, int position) {
        // The position doubles as the child index, which holds only while the list is scrolled to
        // its top; a row not laid out fails the null check.
        View row = list.getChildAt(position);
        assertNotNull(row);
        // Both the position and the id are passed as the same number.
        list.performItemClick(row, position, position);
        idle();
    }
}
