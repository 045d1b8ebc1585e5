package drl.arch.voice;

/**
 * Static settings that LanvaTiaEngine.buildConfig copies into the engine creation config.
 */
public class Config {
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECERT_KEY = "YOUR_APP_SECRET_KEY";
    public static String SERVER_URL = "ws://cloud.lanvatia.com";
}
