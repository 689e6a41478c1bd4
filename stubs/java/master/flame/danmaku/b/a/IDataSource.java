// Stand-in for DanmakuFlameMaster (not served by any registry): the data a loader read, handed to a parser (the app's DanmakuParser reads data()).
package master.flame.danmaku.b.a;

import java.io.InputStream;

public interface IDataSource {

    /** A fresh stream over the loaded bytes on each call. */
    InputStream data();
}
