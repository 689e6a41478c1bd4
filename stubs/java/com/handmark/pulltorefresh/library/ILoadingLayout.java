// Stand-in for the handmark Android-PullToRefresh library (not served by any registry): the loading
// header's text, as getLoadingLayoutProxy() hands it out.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
