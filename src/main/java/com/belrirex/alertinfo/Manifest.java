/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant, nested in a permission
 * class.
 */
package com.belrirex.alertinfo;

public final class Manifest{
  public Manifest() {
  }

  public static final class permission {
    @SuppressWarnings("all")
    public static final java.lang.String C2D_MESSAGE="com.belrirex.alertinfo.permission.C2D_MESSAGE";
  }
}
