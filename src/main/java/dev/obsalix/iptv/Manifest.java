/*
 * Holds the C2D_MESSAGE permission name, built from the application id.
 */
package dev.obsalix.iptv;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lanmetix.bigapptv" + ".permission.C2D_MESSAGE";
  }
}
