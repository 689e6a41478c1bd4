/*
 * Builds image URLs by appending size and blur suffixes to a raw URL, and routes foreign URLs
 * through the server's image proxy. init reads the server address and proxy path from
 * configuration and must run before proxyUrl, which reads both static fields. Sizes for the screen
 * are derived from the display width at a 16:9 ratio.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.graphics.Point;

import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.libs.log.DensityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 图片URL操作类
 *
 */
public class ImageUrlBuilder {

    /**
     * Every call fills these with Locale.US, so the numbers always come out as ASCII digits.
     */
    private static final String SIZE_FORMAT = "%s@%dw_%dh_1e_1c";
    private static final String SIZE_FORMAT_ALT = "%s@%dw_%dh_1e_1c";
    private static final String WIDTH_FORMAT = "%s@%dw";
    private static final String SIZE_SUFFIX_FORMAT = "%s_%dw_%dh_1e_1c";
    private static final String BLUR_FORMAT = "%s@%d-%dbl";
    private static final String BLUR_SUFFIX_FORMAT = "%s_%d-%dbl";
    private static final String SIZE_BLUR_FORMAT = "%s@%dw_%dh_1e_1c_%d-%dbl";

    public static String serverUrl;
    public static String imageProxyUrl;

    private ImageUrlBuilder() {
    }

    public static final void init(Context context) {
        serverUrl = ConfigReader.getString("Magic_Api_Server", context);
        imageProxyUrl = serverUrl + ConfigReader.getString("tool_getimage", context);
    }

    public static String sizedUrl(String rawUrl, int width, int height) {
        if (!rawUrl.contains("@")) {
            return String.format(Locale.US, SIZE_FORMAT, rawUrl, width, height);
        } else {
            return String.format(Locale.US, SIZE_SUFFIX_FORMAT, rawUrl, width, height);
        }
    }

    public static String widthUrl(String rawUrl, int width) {
        return String.format(Locale.US, WIDTH_FORMAT, rawUrl, width);
    }

    public static String blurUrl(String rawUrl, int blurRadius, int blurStrength) {
        if (!rawUrl.contains("@")) {
            return String.format(Locale.US, BLUR_FORMAT, rawUrl, blurRadius, blurStrength);
        } else {
            return String.format(Locale.US, BLUR_SUFFIX_FORMAT, rawUrl, blurRadius, blurStrength);
        }
    }

    public static String sizedBlurUrl(String rawUrl, int width, int height, int blurRadius, int blurStrength) {
        return String.format(Locale.US, SIZE_BLUR_FORMAT, rawUrl, width, height, blurRadius, blurStrength);
    }

    public static String proxyUrl(String targetUrl) {
        String resultUrl = targetUrl;

        if (!targetUrl.startsWith(serverUrl)) {
            //Proxy the image.
            try {
                targetUrl = URLEncoder.encode(targetUrl, "UTF-8");
                resultUrl = imageProxyUrl + "?image=" + targetUrl;
            } catch (UnsupportedEncodingException e) {
                // Falls back to putting the raw URL in the query.
                resultUrl = imageProxyUrl + "?image=" + targetUrl;
            }
        }

        return resultUrl;
    }

    public static Point getScreenSize(Context context) {
        int screenWidth;
        int imageTargetWidth;
        int screenHeight;

        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = screenWidth * 9 / 16;

        float density;
        density = context.getResources().getDisplayMetrics().density;
        // Halving density scales sizes relative to a density of 2.0: a 1080 px wide screen at
        // density 3.0 gives a height of 1080*9/16 = 607, then 1080/1.5 = 720 and 607/1.5 = 404
        // after truncation, so the point is (720, 404).
        density = density / 2f;
        imageTargetWidth = (int) (screenWidth / density);
        screenHeight = (int) (screenHeight / density);

        return new Point(imageTargetWidth, screenHeight);
    }

    public static String sizedUrlForScreen(String rawUrl, Context context) {
        Point screenSize = getScreenSize(context);
        return sizedUrl(rawUrl, screenSize.x, screenSize.y);
    }

}
