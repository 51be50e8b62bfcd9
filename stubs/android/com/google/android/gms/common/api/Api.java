// Stand-in for Google Play services' Api: names an API to add to a GoogleApiClient; holds nothing.
package com.google.android.gms.common.api;

public class Api {
}
