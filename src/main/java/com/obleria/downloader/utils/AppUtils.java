/*
 * Keeps one process-wide instance that caches installed-app version codes by package name and
 * passes package install and removal broadcasts to weakly held listeners. init builds the
 * instance, and its constructor registers the broadcast receiver on the application context;
 * getInstance returns null until init runs. getVersionCode fills the cache lazily, storing -1 for
 * packages that are not installed. The receiver updates only packages already in the cache, then
 * notifies global listeners before the listeners for that package.
 */
package com.obleria.downloader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import shared.base.core.util.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppUtils extends AppInfo{
  /**
   * Cached for packages found missing; it unboxes to the -1 that isInstalled checks for.
   */
  public static final Integer INVALID_VERSION = new Integer(-1);

  public static AppUtils instance;

  /**
   * Listeners for a single package name, notified after the global ones.
   */
  public Map<String, List<WeakReference<PackageListener>>> packageListeners =
          new HashMap<>();
  public ArrayList<WeakReference<PackageListener>> globalListeners = new ArrayList<>();

  public Context appContext;

  /**
   * A missing key means the package was never queried; INVALID_VERSION means it was found absent
   * or later removed.
   */
  public Map<String, Integer> versionCache;

  public interface PackageListener {

    public void onPackageAdded(String packageName);

    public void onPackageRemoved(String packageName);
  }

  public AppUtils(Context context) {
    // The application context lets the receiver outlive any activity that created this object.
    appContext = context.getApplicationContext();
    versionCache = new HashMap<String, Integer>();
    registerInstallReceiver();
  }

  public final void notifyPackageChanged(String packageName, boolean isAdded) {
    // Notify global listeners.
    notifyListeners(globalListeners, packageName, isAdded);
    // Notify listeners registered specifically for this package.
    List<WeakReference<PackageListener>> specificListeners =
            packageListeners.get(packageName);
    if (specificListeners != null) {
      notifyListeners(specificListeners, packageName, isAdded);
    }
  }

  public final void notifyListeners(List<WeakReference<PackageListener>> listeners,
                               String packageName, boolean isAdded) {
    // The explicit Iterator lets cleared references be removed during the pass. For [A, cleared,
    // B], A and B are called and the list becomes [A, B].
    Iterator<WeakReference<PackageListener>> iter = listeners.iterator();
    while (iter.hasNext()) {
      WeakReference<PackageListener> next = iter.next();
      PackageListener listener = next.get();
      if (listener != null) {
        if (isAdded) {
          listener.onPackageAdded(packageName);
        } else {
          listener.onPackageRemoved(packageName);
        }
      } else {
        iter.remove();
      }
    }
  }

  public static void init(Context context) {
    // Each call builds a new instance, and that instance registers its own receiver.
    instance = new AppUtils(context);
  }

  public static AppUtils getInstance() {
    return instance;
  }

  public int getVersionCode(String packageName) {
    Integer versionCode = versionCache.get(packageName);
    // Absent packages are cached too: the first call for a missing name stores -1, and later calls
    // return the cached -1 without asking PackageManager.
    if (versionCode == null) {
      PackageInfo packageInfo = queryPackageInfo(packageName);
      if (packageInfo != null) {
        versionCode = packageInfo.versionCode;
        versionCache.put(packageName, versionCode);
      } else {
        versionCode = INVALID_VERSION;
        versionCache.put(packageName, versionCode);
        return -1;
      }
    }

    return versionCode;
  }

  public final PackageInfo queryPackageInfo(String packageName) {
    try {
      PackageManager manager = appContext.getPackageManager();
      // Flag 0 requests basic info only; NameNotFoundException becomes null.
      return manager.getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException notFound) {
      return null;
    }
  }

  public boolean isInstalled(String packageName) {
    // Reads the cache, so the answer stays current only through the receiver's updates.
    return getVersionCode(packageName) != -1;
  }

  /**
   * 是否安装
   */
  public static boolean isPackageInstalled(Context context,String packageName) {
    // Scans the full installed list on every call and does not use or fill the cache.
    PackageManager pm = context.getPackageManager();
    List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
    if (null != packageInfoList) {
      for (int i = 0; i < packageInfoList.size(); i++) {
        if (packageInfoList.get(i).packageName.equals(packageName)) {
          return true;
        }
      }
    }
    return false;
  }

  public final void registerInstallReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
    intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
    intentFilter.setPriority(Integer.MAX_VALUE);
    // The "package" data scheme is required for these actions to match, and it makes the data
    // string "package:<name>".
    intentFilter.addDataScheme("package");
    AppInstallReceiver receiver = new AppInstallReceiver();
    appContext.registerReceiver(receiver, intentFilter);
  }

  public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Strips the "package:" prefix to get the bare package name.
      String packageName = intent.getDataString().substring("package:".length());
      if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
        // Only packages already in the cache are refreshed; others are looked up on their first
        // query.
        if (versionCache.containsKey(packageName)) {
          PackageInfo packageInfo = queryPackageInfo(packageName);
          if (packageInfo != null) {
            versionCache.put(packageName, packageInfo.versionCode);
          }
        }
        notifyPackageChanged(packageName, true);
      } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
        if (versionCache.containsKey(packageName)) {
          // The entry is marked -1 rather than removed, so later checks answer "not installed"
          // without a lookup.
          versionCache.put(packageName, INVALID_VERSION);
        }
        notifyPackageChanged(packageName, false);
      }
    }
  }
}
