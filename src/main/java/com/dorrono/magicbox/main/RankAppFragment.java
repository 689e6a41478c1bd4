/*
 * Shows a rating prompt dialog as soon as the fragment is created and leaves the screen when the
 * dialog is dismissed. The positive button opens the app's store listing through a market: URI and
 * records an accept event. The negative button records a reject event. The dismiss callback goes
 * back.
 */
package com.dorrono.magicbox.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog.EvaluationDialog;

public class RankAppFragment extends BaseFragment implements EvaluationDialog.DismissListener, EvaluationDialog.EvaluationListener {
    private EvaluationDialog ratingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_rankapp);

        ratingDialog = EvaluationDialog.create(getActivity());
        ratingDialog.setImageResource(R.mipmap.rank_icon);
        ratingDialog.setMessage("用过的都被洗脑了\n纷纷跑去给好评");
        ratingDialog.setMessageTextSize(17);
        ratingDialog.setNegativeText("我再忍忍");
        ratingDialog.setPositiveText("这就去评");
        ratingDialog.show();
        ratingDialog.setListener(this);
        ratingDialog.setDismissListener(this);
    }



    @Override
    public void onNegativeClick() {
        if(getActivity() != null) {
            PostStatsUtil.getInstance().reportEvent(getActivity(), "Market_Evaluate_Reject");
        }
    }

    @Override
    public void onPositiveClick() {
        if (getActivity() != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: URI points at this package's store page. If no activity can open it,
                // startActivity throws, the exception is swallowed, and no accept event is
                // reported.
                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                return;
            }
            PostStatsUtil.getInstance().reportEvent(getActivity(), "Market_Evaluate_Accept");
        }
    }

    @Override
    public void onDismissed() {
        // Any dismissal pops this fragment, so its own layout is not left showing once the prompt
        // closes.
        if(delegate != null){
            delegate.goBack();
        }
    }
}
