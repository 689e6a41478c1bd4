/*
 * Shows a full-screen guide page once per app version. shouldShowGuide compares the version name
 * stored under "version" in the "GuidePreference" preferences with the current version name.
 * saveVersionAndShow writes the current version before it shows the fragment, so the guide stays
 * hidden on later launches of the same version. The fragment fills a ViewPager with inflated guide
 * views and routes pager touches through a GestureDetector. It leaves for the preference-setting
 * page when online, or the front page when offline, after a button click, a confirmed tap or a
 * fast left fling on the last page.
 */
package com.dorrono.magicbox.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.indicator.CircleViewPagerIndicator;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.UpdateManager;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment{
    private static final String TAG = "GuideFragment";

    /**
     * 根据版本 设定
     * @return 是否在对应版本之内，是则展示一次新手导航界面；
     */
    public static boolean shouldShowGuide(Context context){
       // A missing entry reads as the empty string, so on a first launch the empty string is
       // compared with the current version name.
       String lastVersion = context.getSharedPreferences("GuidePreference",Context.MODE_PRIVATE).getString("version","");
       MagicLog.debug(TAG,"lastVersion: "+lastVersion);
       // 如果是第一次进入，还是升级进入，均需显示一次导航页
       if(!lastVersion.equals(UpdateManager.getVersionName(context))){
           return true;
       }
       return false;
    }

    /**
     * The version is saved before the fragment is shown, so shouldShowGuide returns false from
     * then on, even if the user leaves the guide early; apply() writes the preference
     * asynchronously.
     */
    public static void saveVersionAndShow(BaseActivity activity, FragmentHelper delegate) {
        SharedPreferences pref = activity.getSharedPreferences("GuidePreference",Context.MODE_PRIVATE);
        String version = UpdateManager.getVersionName(activity);
        pref.edit().putString("version",version).apply();
        GuideFragment fragment = activity.instantiateFragment(GuideFragment.class);
        delegate.showFragment(fragment);
    }

    /**
     * With one image, pageCount is 1, so the "last page" checks below compare against index 0, the
     * first and only page.
     */
    private final int[] guideImages = {R.mipmap.guide_3};
    private ViewPager viewPager;
    private GestureDetector gestureDetector;
    /**
     * Adapter count and last-page checks both use this value, and instantiateItem indexes the
     * views list by position, so it must not exceed the number of views added in onViewCreated.
     */
    private final int pageCount = guideImages.length;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setOrientation(1);
        delegate.setStatusBarDarkIcon(false);
        setContentLayoutRes(R.layout.fragment_guide);
        // The detector is built once per fragment and fed from the pager's touch listener; its
        // listener reads the viewPager field.
        gestureDetector = new GestureDetector(getActivity(), new GuideGestureListener());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // These two settings are reversed with false arguments in onDestroyView.
        delegate.setImmersiveMode(true);
        delegate.setNavigationAndFullscreen(true, true);

        viewPager = (ViewPager) v.findViewById(R.id.guide_viewpager);
        CircleViewPagerIndicator indicator = (CircleViewPagerIndicator) v.findViewById(R.id.guide_indicator);
        // ARGB colours for the selected and unselected indicator dots.
        indicator.setSelectedColor(0xffb3b3b3);
        indicator.setCircleColor(0xfff0f0f0);
        indicator.setClip(false);

        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final ArrayList<View> views = new ArrayList<>();

        // Inflated with no parent so the adapter can add it to the pager's container itself.
        View guideView = layoutInflater.inflate(R.layout.guide_item_3,null);
        views.add(guideView);
        // The start button is one of the three exits from the guide, alongside a tap or a left
        // fling on the last page.
        guideView.findViewById(R.id.startMolihe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainPage();
            }
        });

        // The adapter serves the prebuilt views: instantiateItem attaches the view and returns it
        // as its own key, isViewFromObject matches keys by identity, and destroyItem detaches the
        // key again.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });

        // A true result from the detector consumes the event and the pager skips it; a false
        // result lets the pager handle it and scroll normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // The indicator is bound only when there is more than one page; with the single view here,
        // it stays unbound.
        if(views.size()>1){
            indicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the immersive and fullscreen settings applied in onViewCreated.
        delegate.setImmersiveMode(false);
        delegate.setNavigationAndFullscreen(false, false);

        // remove guestureListener
        viewPager.setOnTouchListener(null);

        // Clearing the adapter and the field releases the pager; the gesture listener dereferences
        // viewPager, so it must not run after this point.
        viewPager.setAdapter(null);
        viewPager = null;
    }

    /**
     * Online, opens PreferSettingFragment with the preference-setting web URL and showOptionsRight
     * set; offline, opens FrontPageFragment with no arguments.
     */
    private void openMainPage(){
        if (ConnectionUtils.isConnected()) {
            PreferSettingFragment fragment = activity.instantiateFragment(PreferSettingFragment.class);
            Bundle args = new Bundle();
            args.putString("weburl", H5UrlConfig.preferenceSettingUrl);
            args.putBoolean("showOptionsRight", true);
            fragment.setArguments(args);
            delegate.showFragment(fragment);
        } else {
            FrontPageFragment fragment = activity.instantiateFragment(FrontPageFragment.class);
            delegate.showFragment(fragment);
        }
    }

    /**
     * An inner, non-static class, because it reads the fragment's viewPager and calls
     * openMainPage.
     */
    public class GuideGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = super.onFling(e1, e2, velocityX, velocityY);
            // The fling must go left, with negative velocity and the end point left of the start,
            // faster than half the screen width per second; for a 1080-pixel screen, velocityX
            // must be below -540.
            if (velocityX < - DensityUtil.getScreenWidth(viewPager.getContext()) / 2 && e2.getX() < e1.getX()) {
                // The fling only exits on the last page; on earlier pages the superclass result is
                // returned unchanged.
                if (viewPager.getCurrentItem() == pageCount - 1) {
                    openMainPage();
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Any confirmed single tap on the last page exits the guide; on other pages the tap is
            // left unconsumed.
            if(viewPager.getCurrentItem() == pageCount - 1){
                openMainPage();
                return true;
            }
            return false;
        }
    }
}
