/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.privator.adecco.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.privator.adecco.android.permission.C2D_MESSAGE";
  }
}
