/*
 * Shows a settings screen with one switch that picks the media player type stored by
 * LibraryInitializer, plus a link to a help web page. onCreate sets up the shared title bar.
 * onViewCreated reads the current type into the switch before attaching the listener.
 * onCheckedChanged writes the new type back and reports a stats event. A tap on the surrounding
 * row is forwarded to the switch, so both paths end in the same listener.
 */
package com.dorrono.magicbox.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.player.mediaplayer.LibraryInitializer;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.WebSchemeRouter;

public class PlayerSettingFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener   {

    private static final String TAG = "PlayerSettingFragment";

    private MagicTitleBar toolbar;
    private View playerSettingLayout;
    private SwitchCompat playerStateSwitch;
    private View moreHelpView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_playersetting);

        toolbar = delegate.getTitleBar();
        toolbar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        toolbar.setTitle("播放设置");
        delegate.setTitleBarVisible(true);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        playerSettingLayout = rootView.findViewById(R.id.playerSettingLayout);
        playerSettingLayout.setOnClickListener(this);

        playerStateSwitch = (SwitchCompat) rootView.findViewById(R.id.settingPlayerStateSwitchButton);
        // Type 1 checks the switch and type 2 unchecks it; any other value leaves the switch at
        // its layout default.
        int playerState = LibraryInitializer.getInstance().getPlayerType();
        if (playerState == 1) {
            playerStateSwitch.setChecked(true);
        }else if(playerState == 2){
            playerStateSwitch.setChecked(false);
        }

        // The listener is attached only after the initial setChecked, so showing the stored type
        // does not write it back or report a click event.
        playerStateSwitch.setOnCheckedChangeListener(this);

        moreHelpView = rootView.findViewById(R.id.settingPlayerMoreHelpTv);
        moreHelpView.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Runs only while attached to an activity. A checked switch stores type 1 and an
            // unchecked one stores 2, the same mapping read in onViewCreated.
            LibraryInitializer.getInstance().setPlayerType(isChecked ? 1 : 2);

            PostStatsUtil.getInstance().reportEvent(activity, "Click_PlayerSwitch");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playerSettingLayout:
                if (playerStateSwitch != null) {
                    // performClick toggles the switch, which fires onCheckedChanged, so a row tap
                    // saves and reports exactly as a direct switch tap does.
                    playerStateSwitch.performClick();
                }
                break;
            case R.id.settingPlayerMoreHelpTv:
                // Opens the help page URL from H5UrlConfig through the router, which receives this
                // fragment's delegate.
                WebSchemeRouter.openUrl(H5UrlConfig.playerSettingUrl, delegate, false,"");
                break;
        }
    }

}
