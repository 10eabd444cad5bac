// Stand-in for Google Play services (common): an API a GoogleApiClient is built with. It carries no data.
package com.google.android.gms.common.api;

public final class Api {
}
