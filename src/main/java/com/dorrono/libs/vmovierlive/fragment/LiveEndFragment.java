/*
 * Shows the end-of-live screen. When the back or close button is tapped, it finds this fragment's
 * FragmentHelper and calls its onPause, doing nothing if no helper is found. Button references are
 * dropped in onDestroyView so the click check cannot match a destroyed view.
 */
package com.dorrono.libs.vmovierlive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.vmovierlive.network.Logger2;

public class LiveEndFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = LiveEndFragment.class.getSimpleName();
    private Button backButton;
    private View closeButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.vmlivelib_layout_live_end, container, false);


        backButton = (Button) view.findViewById(R.id.vmlivelib_live_over_back);
        closeButton = view.findViewById(R.id.live_end_close);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        backButton = null;
        closeButton = null;
    }

    @Override
    public void onClick(View v) {
        Logger2.info(TAG, "onClick");
        // Both buttons share one listener and take the same action; clicks from other views are
        // ignored.
        if (v == backButton || v == closeButton) {
            FragmentHelper helper = FragmentHelper.findHelper(this);
            Logger2.info(TAG, "ui : " + helper);
            if (helper != null) {
                helper.onPause();
            }
        }
    }
}
