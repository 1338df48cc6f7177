/*
 * Platform names: one is compared with BuildConfig.PLATFORM and sent with the version request.
 */
package com.lanmetix;

public class Constant {

  public static final String IPTVTVBOX = "IPTVTVBox";
  public static final String IPTVMOBILE = "IPTVMobile";
}
