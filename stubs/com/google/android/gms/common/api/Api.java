/* Stand-in for a Google Play services API key, handed to GoogleApiClient.Builder.addApi. */
package com.google.android.gms.common.api;

public class Api<O> {
}
