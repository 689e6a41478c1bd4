package evrilor.dorrono.com.danmakulib;

import android.graphics.Color;
import android.util.Xml;

import com.dorrono.libs.log.MagicLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.b.b.a.e_2;
import master.flame.danmaku.b.b.d_2;
import master.flame.danmaku.b.b.m;
import master.flame.danmaku.b.c.BaseDanmakuParser;

/**
 * Reads the danmaku XML the server serves for a video (base string magicbase_get_danmaku + id +
 * ".xml"): one {@code <d p="time,type,size,color,...">text</d>} per comment, time in seconds, type
 * 1 scroll, 4 bottom, 5 top, size in sp and color as a decimal RGB value. Comments of a type the
 * context cannot create are skipped; without data or a context the result is empty.
 */
public class DanmakuParser extends BaseDanmakuParser {
    private static final String TAG = "DanmakuParser";

    @Override
    protected m a() {
        e_2 danmakus = new e_2();
        if (mDataSource == null || mContext == null) {
            return danmakus;
        }
        InputStream in = mDataSource.data();
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, "UTF-8");
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
                    continue;
                }
                String[] values = String.valueOf(xml.getAttributeValue(null, "p")).split(",");
                String text = xml.nextText();
                if (values.length < 4) {
                    continue;
                }
                d_2 danmaku = mContext.u.a(Integer.parseInt(values[1].trim()));
                if (danmaku == null) {
                    continue;
                }
                danmaku.d((long) (Float.parseFloat(values[0].trim()) * 1000));
                danmaku.v = Float.parseFloat(values[2].trim()) * (f().g() - 0.6f);
                danmaku.q = (int) (Long.parseLong(values[3].trim()) | 0xFF000000L);
                danmaku.t = danmaku.q <= Color.BLACK ? Color.WHITE : Color.BLACK;
                danmaku.m = text;
                danmakus.addItem(danmaku);
            }
        } catch (Exception e) {
            // What was read before the bad entry is kept.
            MagicLog.warn(TAG, "danmaku xml: " + e);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return danmakus;
    }
}
