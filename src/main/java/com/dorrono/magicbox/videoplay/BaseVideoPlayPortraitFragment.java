/*
 * Locks a video player fragment to portrait and resizes its player area whenever the orientation
 * changes. onCreate derives a 16:9 player height from the screen width, along with density-scaled
 * copies of both values. onViewCreated finds the player, comment, mask and danmaku views and
 * stacks them. onConfigurationChanged records the orientation, toggles immersive mode and
 * reapplies the player height through fetchLikeState. The orientation callback is registered with
 * the delegate in onFragmentStart and removed in onFragmentStop.
 */
package com.dorrono.magicbox.videoplay;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;

import evrilor.dorrono.com.danmakulib.VDanmakuBar;

 public abstract class BaseVideoPlayPortraitFragment extends BaseVideoPlayFragment implements BaseActivity.OrientationListener {

     private static final String logTag2 = BaseVideoPlayPortraitFragment.class.getSimpleName();

     protected FrameLayout playerRootLayout;
     protected FrameLayout commentRootLayout;
     
     protected View commentMask;
     /**
      * These hold the raw pixel width and player height; the scaled pair below holds the same
      * values divided by half the display density.
      */
     protected int screenWidth ;
     protected int layoutFrameHeight;
     protected int scaledScreenWidth ;
     protected int scaledFrameHeight;

     protected VDanmakuBar danmakuBar;

     protected boolean fullScreenEnabled=false;

     protected int portraitFrameHeight=0;

     /**
      * This is the orientation last seen by onConfigurationChanged, and it decides which height
      * fetchLikeState applies; it starts as portrait.
      */
     protected boolean isPortrait = true;

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         MagicLog.debug(logTag2, "BaseVideoPlayPortraitFragment#onCreate");

         // Any earlier registration is dropped here; the fragment registers again only in
         // onFragmentStart.
         delegate.unregisterActivityCallback(this);
         // 获取并设置竖屏布局
         setContentLayoutRes(R.layout.fragment_player_port);

         delegate.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

         //Parameter initialization
         int screenWidth = DensityUtil.getScreenWidth(activity);

         this.screenWidth = screenWidth;

         // 竖屏 frame 高度
         this.portraitFrameHeight = Math.round(screenWidth / 16f * 9f);
         // The height is the width times 9/16, rounded, so a width of 1080 gives 607.5, stored as
         // 608. A width of 0 gives 0, so a fixed dp height is used instead.
         if (this.portraitFrameHeight == 0) {
             this.portraitFrameHeight = DensityUtil.dpToPx(activity, 202.5f);
         }

         this.layoutFrameHeight = this.portraitFrameHeight;

         Log.d(logTag2, "mPortraitPlayerFrameHeight -->" + portraitFrameHeight);

         this.scaledScreenWidth = screenWidth;
         this.scaledFrameHeight = portraitFrameHeight;

         DisplayMetrics metrics = getResources().getDisplayMetrics();
         // Dividing by half the density means density 3.0 turns 1080 into 720 and 608 into 405,
         // density 2.0 leaves values unchanged, and lower densities enlarge them; the int casts
         // truncate.
         float screenDensity = metrics.density/2f;
         this.scaledScreenWidth = (int) (this.scaledScreenWidth/screenDensity);
         this.scaledFrameHeight = (int) (this.scaledFrameHeight/screenDensity);

     }

     /**
      * Sets the player root to layoutFrameHeight in portrait and to MATCH_PARENT otherwise.
      * setLayoutParams is called only when the height differs. The null check covers calls before
      * onViewCreated or after onDestroyView.
      */
     private void fetchLikeState() {
         if(playerRootLayout != null) {
             ViewGroup.LayoutParams lp = playerRootLayout.getLayoutParams();
             if(isPortrait && layoutFrameHeight != lp.height) {
                 lp.height = layoutFrameHeight;
                 playerRootLayout.setLayoutParams(lp);
             } else if(!isPortrait && ViewGroup.LayoutParams.MATCH_PARENT!= lp.height) {
                 lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                 playerRootLayout.setLayoutParams(lp);
             }
         }
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
         
         MagicLog.debug(logTag2, "BaseVideoPlayPortraitFragment#onDestroy");
     }

     @Override
     @CallSuper
     public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
         MagicLog.debug(logTag2, "BaseVideoPlayPortraitFragment#onViewCreated");
         playerRootLayout = (FrameLayout) view.findViewById(R.id.playerRootView);
         // The player is sized first, so it starts at the height for the current orientation.
         fetchLikeState();
         commentRootLayout = (FrameLayout) view.findViewById(R.id.commentRootView);
         danmakuBar = (VDanmakuBar) view.findViewById(R.id.player_port_danmakubar);
         commentMask = view.findViewById(R.id.comment_mask);

         // Each bringToFront moves a view to the top of its parent's drawing order, so the call
         // order sets the stacking: comments lowest, then mask, danmaku bar, and player on top.
         commentRootLayout.bringToFront();
         commentMask.bringToFront();
         danmakuBar.bringToFront();
         playerRootLayout.bringToFront();         

     }

     @Override
     public void onDestroyView() {
         super.onDestroyView();
         commentMask = null;
         playerRootLayout = null;
         commentRootLayout = null;
         danmakuBar = null;
         MagicLog.debug(logTag2, "BaseVideoPlayPortraitFragment#onDestroyView");
     }

     @Override
     protected void onFragmentStart() {
         super.onFragmentStart();
         delegate.registerActivityCallback(this, true);
     }

     @Override
     protected void onFragmentStop() {
         super.onFragmentStop();
         delegate.unregisterActivityCallback(this);
     }

     @Override
     public void onPortrait() {
         // 当前不是竖屏时请求竖屏
         if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
             delegate.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
     }

     @Override
     public void onLandscape() {
         delegate.setOrientation(3);
     }

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);

         // Without a view there is no player root to resize, so nothing is updated.
         if(getView() != null) {
             isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
             if(isPortrait) {
                 delegate.setImmersiveMode(false);
             } else {
                 delegate.setImmersiveMode(true);
             }
             Log.d(logTag2, "onConfigurationChanged# isPortrait -->" + isPortrait);

             fetchLikeState();
         }

     }

 }
