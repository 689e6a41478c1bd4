// Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
    public String pid;
    public String subPid;
    public String unionId;

    public AlibcTaokeParams(String pid, String subPid, String unionId) {
        this.pid = pid;
        this.subPid = subPid;
        this.unionId = unionId;
    }
}
