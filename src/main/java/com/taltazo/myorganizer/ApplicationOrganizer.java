/*
 * Gives Data the application context when the process starts, before any component runs.
 */
package com.taltazo.myorganizer;

import android.app.Application;

import com.taltazo.myorganizer.data.Data;

public class ApplicationOrganizer extends Application
{
	@Override
	public void onCreate()
	{
		Data.setApplicationContext(this);
		super.onCreate();
	}
}
