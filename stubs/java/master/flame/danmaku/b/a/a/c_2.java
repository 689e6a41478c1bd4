// Stand-in for DanmakuFlameMaster (not served by any registry): c_2 is the obfuscated DanmakuLoaderFactory:
// a is TAG_BILI, a(tag) creates the loader for that tag (null for other tags). The loader reads the
// whole stream into memory and closes it.
package master.flame.danmaku.b.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.b.a.IDataSource;
import master.flame.danmaku.b.a.a_2;
import master.flame.danmaku.b.a.b_2;

public final class c_2 {

    public static final String a = "bili";

    private c_2() {
    }

    public static a_2 a(String tag) {
        return a.equalsIgnoreCase(tag) ? new BytesLoader() : null;
    }

    private static final class BytesLoader implements a_2 {

        private IDataSource source;

        @Override
        public void a(InputStream stream) throws b_2 {
            final byte[] bytes;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
            } catch (IOException e) {
                throw new b_2(e);
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            source = new IDataSource() {
                @Override
                public InputStream data() {
                    return new ByteArrayInputStream(bytes);
                }
            };
        }

        @Override
        public IDataSource a() {
            return source;
        }
    }
}
