// Stand-in for DanmakuFlameMaster (not served by any registry): the displayer a parser reads; g() is getDensity.
package master.flame.danmaku.b.b;

public interface IDisplayer {

    float g();
}
