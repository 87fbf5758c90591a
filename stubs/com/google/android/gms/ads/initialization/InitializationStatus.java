// Stand-in for the Mobile Ads SDK's initialization status (InitializationStatus)
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
