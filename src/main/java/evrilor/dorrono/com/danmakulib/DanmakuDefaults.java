/*
 * Holds the text sizes and scale factors that the config view and the danmaku view read as their
 * defaults.
 */
package evrilor.dorrono.com.danmakulib;

public class DanmakuDefaults {
    public static final float textSizeMedium = 23f;

    public static final float textSizeLarge = 26f;

    public static final float textSizeSmall = 18f;

    public static final float scaleNormal = 1f;

    public static final float scaleLarge = 1.3f;
}
