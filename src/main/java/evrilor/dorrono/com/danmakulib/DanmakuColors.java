package evrilor.dorrono.com.danmakulib;

/**
 * ARGB values, all fully opaque with 0xff alpha.
 */
public class DanmakuColors {
    /**
     * color white
     */
    public static final int colorWhite = 0xffffffff;

    /**
     * color red
     */
    public static final int colorRed = 0xffe3004a;

    /**
     * color blue
     */
    public static final int colorBlue = 0xff31a0f8;
}
