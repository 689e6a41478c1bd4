/*
 * A footer row for a list that shows one of three states: end of content, tap to load more, or
 * loading with a progress bar. A host sets the state through setFooterState, which calls
 * updateState to apply visibility, text and clickability. An optional EmptyChecker hides the whole
 * row when the list has no items. Taps on the row reach the LoadMoreClickListener only in the
 * can-load-more state.
 */
package com.dorrono.libs.magicbaselib.utils.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrono.libs.magicbaselib.R;

public class FooterView extends LinearLayout {

    /**
     * Holds one of the three STATE_ constants; any other value leaves text and clickability
     * untouched in updateState.
     */
    private int state = STATE_END;//默认无更多加载
    public static final int STATE_END = 10;//显示 "- End -"
    public static final int STATE_CAN_LOAD_MORE = 11;//显示 "点击加载更多"
    public static final int STATE_LOADING = 12;//显示 "正在加载..."

    private LoadMoreClickListener clickListener;

    private View loadMoreView;
    private TextView moreText;
    private ProgressBar progressBar;
    /**
     * Null when the footer is built from XML, and then the row is always shown.
     */
    private EmptyChecker emptyChecker;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FooterView(Context context, EmptyChecker emptyChecker){
        super(context);
        this.emptyChecker = emptyChecker;
        init(context);
    }

    public void init(Context context) {
        // Inflating with this as root attaches the layout as children, so the views are found
        // under this footer.
        View view = View.inflate(context, R.layout.footerview_layout, this);
        loadMoreView = view.findViewById(R.id.footerview_root_loadmore);
        progressBar = (ProgressBar) view.findViewById(R.id.footerview_pb);
        moreText = (TextView) view.findViewById(R.id.footerview_more_tv);

        //初始状态为显示不可点击加载更多
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is checked as well as clickability, so a click that arrives in another
                // state is ignored.
                if (state == STATE_CAN_LOAD_MORE && clickListener != null) {
                    clickListener.onLoadMore();
                }
            }
        });

        // Starts unclickable to match the default STATE_END before the first updateState call.
        loadMoreView.setClickable(false);
        // Full width and wrapped height so the footer spans the list row.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateState() {
        // Visibility is settled before the state switch, so an empty list hides the row whatever
        // the state.
        if (emptyChecker != null) {
            if (emptyChecker.isEmpty()) {
                hideLoadMore();
            } else {
                showLoadMore();
            }
        } else {
            showLoadMore();
        }
        switch (state) {
            case STATE_END:
                progressBar.setVisibility(GONE);
                moreText.setText("- End -");
                loadMoreView.setClickable(false);
                break;
            case STATE_CAN_LOAD_MORE:
                progressBar.setVisibility(GONE);
                moreText.setText("点击加载更多");

                loadMoreView.setClickable(true);
                break;
            case STATE_LOADING:
                progressBar.setVisibility(VISIBLE);
                moreText.setText("正在加载...");

                loadMoreView.setClickable(false);
                break;
        }
    }

    /**
     * The only place state changes; every change re-runs updateState, including the emptiness
     * check.
     */
    public void setFooterState(int newState) {
        state = newState;
        updateState();
    }

    public void hideLoadMore() {
        loadMoreView.setVisibility(GONE);
    }

    public void showLoadMore() {
        loadMoreView.setVisibility(VISIBLE);
    }


    public void setOnClickLoadMoreListener(LoadMoreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface LoadMoreClickListener {
        void onLoadMore();
    }

    public interface EmptyChecker {
        boolean isEmpty();
    }
}
