/*
 * Shared setup for the Robolectric tests. Before each test it clears the in-memory collections and
 * makes async work run inline; after each test it takes the activity down. Helpers install fake
 * launchable apps, start or restart the home activity, find grid cells by label, and drive the
 * latest dialog and the action bar's menu. Most helpers end with idle() so that posted work, such
 * as loader results or new dialogs, has finished before a test checks anything.
 */
package com.taltazo.myorganizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.model.ItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts ActivityOrganizerHome under Robolectric with installed apps, as a launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OrganizerTestBase {
    protected ActivityController<ActivityOrganizerHome> mController;
    protected ActivityOrganizerHome mActivity;

    @Before
    public void newProcess() throws Exception {
        // A new process holds no collections in memory.
        Field collections = Data.class.getDeclaredField("mMyCollections");
        collections.setAccessible(true);
        // The static holds the collections across tests in one process; clearing it forces the
        // next access to read from settings again.
        collections.set(null, null);
        // The loader's background work runs at once, so one idle() delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void endRun() {
        // Ends the activity, so that its receivers leave the process-wide LocalBroadcastManager.
        if (mController != null) {
            // Runs the lifecycle in device order, so the destroy callbacks fire. restart calls
            // this before building a new controller.
            mController.pause().stop().destroy();
        }
    }

    /** Installs a launchable app in the host's package manager. */
    public static void install(String pkg, String label, boolean system) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        // A system app gets FLAG_SYSTEM alone, and a user app gets no flags.
        appInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(packageInfo);
        // A made-up activity with a MAIN/LAUNCHER filter is what lets a launcher-style query find
        // the package.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    protected void start() {
        // setup takes the activity through create, start and resume and makes it visible; idle()
        // then delivers the first load.
        mController = Robolectric.buildActivity(ActivityOrganizerHome.class).setup();
        mActivity = mController.get();
        idle();
    }

    /** Ends this run and starts the app again in a new process. */
    protected void restart() throws Exception {
        endRun();
        newProcess();
        start();
    }

    protected FragmentOrganizerGrid grid() {
        // Expects the fragment in R.id.apps_grid to be a FragmentOrganizerGrid.
        return (FragmentOrganizerGrid) mActivity.getFragmentManager().findFragmentById(R.id.apps_grid);
    }

    /** The grid's labels in order. */
    protected List<String> labels() {
        // Reads the adapter rather than views, so cells not laid out are still listed.
        ListAdapter adapter = grid().getGridAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((ItemModel) adapter.getItem(i)).getLabel());
        }
        return labels;
    }

    protected GridView gridView() {
        return (GridView) mActivity.findViewById(R.id.grid);
    }

    /** The grid cell that shows the label. */
    protected View cell(String label) {
        int position = labels().indexOf(label);
        assertTrue(label + " in " + labels(), position >= 0);
        // getChildAt counts from the first visible cell, so the offset turns an adapter position
        // into a child index. A cell scrolled out of view gives null.
        return gridView().getChildAt(position - gridView().getFirstVisiblePosition());
    }

    protected void tap(String label) {
        View cell = cell(label);
        // The position is taken back from the view, and the id is passed as 0.
        gridView().performItemClick(cell, gridView().getPositionForView(cell), 0);
        idle();
    }

    protected void longPress(String label) {
        cell(label).performLongClick();
        idle();
    }

    /** Taps an item of the action bar's menu, or the Up button. */
    protected void menu(int id) throws Exception {
        // Items in the action bar's menu run through performIdentifierAction; any other id, such
        // as android.R.id.home, goes through Robolectric's clickMenuItem.
        if (optionsMenu().findItem(id) != null) {
            optionsMenu().performIdentifierAction(id, 0);
        } else {
            shadowOf(mActivity).clickMenuItem(id);
        }
        idle();
    }

    /** The menu that the action bar shows. */
    protected Menu optionsMenu() throws Exception {
        // Reads the activity's private mMenu by reflection, so checks see the same menu object the
        // action bar shows, with its latest changes.
        Field menu = ActivityOrganizerHome.class.getDeclaredField("mMenu");
        menu.setAccessible(true);
        return (Menu) menu.get(mActivity);
    }

    protected static AlertDialog dialog() {
        // A dismissed dialog stays the latest until another is shown, which lets a test check
        // isShowing after it closes.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    protected static void press(int which) {
        // idle() afterwards lets a dialog opened or closed by the button settle before the next
        // lookup.
        dialog().getButton(which).performClick();
        idle();
    }

    /** Taps a row of a list dialog, such as the app menu. */
    protected static void choose(String row) {
        ShadowAlertDialog shadow = shadowOf(dialog());
        for (int i = 0; i < shadow.getAdapter().getCount(); i++) {
            // Rows are trimmed before matching and the first match wins; a missing row fails with
            // its text.
            if (row.equals(shadow.getAdapter().getItem(i).toString().trim())) {
                shadow.clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(row);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including loader results and dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
