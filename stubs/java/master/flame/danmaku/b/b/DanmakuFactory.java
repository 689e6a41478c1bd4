// Stand-in for DanmakuFlameMaster (not served by any registry): the factory DanmakuContext.u holds; a(type)
// is createDanmaku: 1 scrolls right to left, 4 sits at the bottom, 5 at the top, 6 scrolls left to
// right, 7 is special. Other types give null.
package master.flame.danmaku.b.b;

public class DanmakuFactory {

    public d_2 a(int type) {
        switch (type) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                return new d_2(type);
            default:
                return null;
        }
    }
}
