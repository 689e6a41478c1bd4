// Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {
    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
