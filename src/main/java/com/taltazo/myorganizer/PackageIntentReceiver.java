package com.taltazo.myorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a LoaderApps to load again when an app is installed, removed or changed.
 */
public class PackageIntentReceiver extends BroadcastReceiver {
    final LoaderApps mLoader;

    /**
     * Registers itself on the loader's context. LoaderApps.onReset unregisters it.
     */
    public PackageIntentReceiver(LoaderApps loader) {
        mLoader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        mLoader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mLoader.onContentChanged();
    }
}
