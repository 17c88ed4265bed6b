// STAND-IN for Google Mobile Ads SDK (com.google.android.gms.ads.initialization.InitializationStatus);
// not the real library. Only the members this app calls.
package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * The start states of the SDK's adapters, by adapter class name.
 */
public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
