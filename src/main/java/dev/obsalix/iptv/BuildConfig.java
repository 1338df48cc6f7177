package dev.obsalix.iptv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmetix.bigapptv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bigapptv";
  public static final int VERSION_CODE = 333;
  public static final String VERSION_NAME = "1.1.3";
  public static final String SERVICE_END_POINT = "https://big1.backend.example/bigapp";
  public static final String CHANAL_URL = "/v4/getChanelListSerieswms.php";
  public static final String ADULT_PASSWORD = "9777";
  public static final boolean STORE_BUILD = false;
  public static final String SERVICE_END_POINT_BK = "https://big1.backend.example/bigapp";
  public static final String SERVICE_END_POINT_BK2 = "https://big2.backend.example/bigapp";
  public static final String SETTING_SERVER = "sv1";
  public static final String PLATFORM = "IPTVTVBox";
}
