/*
 * Error placeholder that inflates its layout into itself and treats a click anywhere on it as a
 * retry, forwarding it to a registered listener. setViewStyle swaps in new layout params for the
 * inflated root and content views to switch between a partial layout pushed down by a top margin
 * and a full-screen layout with centered, vertical content.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;

/**
 * 通用的加载失败页面
 */

public class LoadingPageErrorView extends RelativeLayout {
    private static final String TAG = "LoadingPageErrorView";
    private RelativeLayout rootView;
    private LinearLayout contentLayout;
    /**
     * Kept for the DensityUtil screen-size and dp conversions in setViewStyle.
     */
    private Context context;
    public static final int STYLE_FULL = 0;
    public static final int STYLE_PARTIAL = 1;
    private OnErrorRefreshListener errorRefreshListener;

    public LoadingPageErrorView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public LoadingPageErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        // Attached to this view, so the lookups below search the freshly inflated children.
        View rootViewTmp = LayoutInflater.from(context).inflate(R.layout.loading_error_layout, this, true);
        rootView = (RelativeLayout) rootViewTmp.findViewById(R.id.laodingErrorRootView);
        contentLayout = (LinearLayout) rootViewTmp.findViewById(R.id.loadingErrorContentLayout);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    public void refresh(){
        //重试是吧！？没问题！点我！这里响应点我！
        if(errorRefreshListener == null){
            // A listener must be set before the view can be clicked; a click without one ends in
            // this exception.
            throw new IllegalArgumentException("mOnClickErrorToRefreshListener is null");
        }
        errorRefreshListener.onClickRefresh();
    }

    public void setOnClickErrorToRefreshListener(OnErrorRefreshListener onClickErrorToRefresh){
        this.errorRefreshListener = onClickErrorToRefresh;
    }


    public interface OnErrorRefreshListener {
        void onClickRefresh();
    }

    /**
     * 设置页面显示格式，
     * @param style  0表示全屏样式，1表示非全屏样式
     */
    public void setViewStyle(int style) {
        RelativeLayout.LayoutParams rootLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (style == STYLE_PARTIAL) {
            MagicLog.debug(TAG, "STYLE_PARTIAL: " + DensityUtil.getScreenWidth(context));
            // A screen width of 480 or less from DensityUtil gets a 55 dp top margin, wider
            // screens get 90 dp.
            if (DensityUtil.getScreenWidth(context) <= 480) {
                rootLayoutLP.setMargins(0, DensityUtil.dpToPx(context, 55.0F), 0, 0);
            }else{
                rootLayoutLP.setMargins(0, DensityUtil.dpToPx(context, 90.0F), 0, 0);
            }
            rootView.setLayoutParams(rootLayoutLP);
        } else if (style == STYLE_FULL) {
            // Only the full style replaces the content layout's params, so switching from full
            // back to partial keeps the vertical, centered content; values other than 0 and 1
            // change nothing.
            rootView.setLayoutParams(rootLayoutLP);
            //内容区变为垂直排列，居中
            RelativeLayout.LayoutParams contentLayoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            contentLayout.setLayoutParams(contentLayoutLP);
        }
    }

}
