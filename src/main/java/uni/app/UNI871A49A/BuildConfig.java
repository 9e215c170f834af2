package uni.app.UNI871A49A;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.app.UNI871A49A";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1033;
  public static final String VERSION_NAME = "1.0.33";
  public static final String UTSVersion = "38373141343941";
  public static final String OAK = "YOUR_OAK_KEY";
}
