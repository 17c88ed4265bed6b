/*
 * Application entry point that, when created, records itself in a static field for getApplication,
 * runs AppInitializer.init, and installs a CrashHandler as the default uncaught-exception handler
 * unless isDebug is set. It also holds a static filter flag with a getter and setter.
 */
package com.syrovio.framework.application;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import lib.core.framework.manager.CrashHandler;
import lib.core.common.init.AppInitializer;

/**
 * app启动加载自动启动
 */
public class FrameworkApplication extends MultiDexApplication {
	/**
	 * Log TAG
	 */
	public final String TAG = this.getClass().getSimpleName();
	
	public static boolean isDebug = false;
	private static Application sApplication;
	private static boolean sHasFilter = false;

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored before AppInitializer.init so that getApplication already returns this instance
		// while initialisation code runs.
		sApplication = this;
		//初始化处理
		AppInitializer.init(this);
		// isDebug is read only here, so setIsDebug changes crash handling only if it is called
		// before onCreate runs.
		if (!isDebug) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		}
	}


	public static Application getApplication() {
		return sApplication;
	}

	public static boolean isHasFilter() {
		return sHasFilter;
	}

	public static void setHasFilter(boolean hasFilter) {
		sHasFilter = hasFilter;
	}

	public static void setIsDebug(boolean isdebug) {
		isDebug = isdebug;
	}

}
