// Stand-in for DanmakuFlameMaster (not served by any registry): a_2 is the obfuscated ILoader: a(InputStream) load, a() getDataSource.
package master.flame.danmaku.b.a;

import java.io.InputStream;

public interface a_2 {

    void a(InputStream stream) throws b_2;

    IDataSource a();
}
