package com.taltazo.myorganizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.model.ItemModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        collections.set(null, null);
        // The loader's background work runs at once, so one idle() delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Installs a launchable app in the host's package manager. */
    public static void install(String pkg, String label, boolean system) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        appInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(packageInfo);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    protected void start() {
        mController = Robolectric.buildActivity(ActivityOrganizerHome.class).setup();
        mActivity = mController.get();
        idle();
    }

    protected FragmentOrganizerGrid grid() {
        return (FragmentOrganizerGrid) mActivity.getFragmentManager().findFragmentById(R.id.apps_grid);
    }

    /** The grid's labels in order. */
    protected List<String> labels() {
        ListAdapter adapter = grid().getGridAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((ItemModel) adapter.getItem(i)).getLabel());
        }
        return labels;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
