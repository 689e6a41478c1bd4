// Stand-in for DanmakuFlameMaster (not served by any registry): b_2 is the obfuscated IllegalDataException, thrown when a loader cannot read its data.
package master.flame.danmaku.b.a;

public class b_2 extends Exception {

    public b_2(Throwable cause) {
        super(cause);
    }
}
