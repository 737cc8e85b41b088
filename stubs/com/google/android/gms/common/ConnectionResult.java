/* Stand-in for Google Play services' connection result, handed to OnConnectionFailedListener. */
package com.google.android.gms.common;

public class ConnectionResult {
}
