package uni.UNI89F6055;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI89F6055";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "2.0.4";
}
