// Stand-in for Google Mobile Ads (not served here): the state handed over when initialisation completes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
