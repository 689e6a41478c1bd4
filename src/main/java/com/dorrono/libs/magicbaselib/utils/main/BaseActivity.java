/*
 * Hosts BaseFragment screens in one container view and refuses ordinary setContentView, so every
 * screen is a fragment. It tracks the current fragment, asks it before allowing back navigation,
 * pauses it when another activity is started, and passes it activity results, including one stored
 * by setPendingResult that survives instance-state saving. It also keeps system UI flags with
 * device-dependent defaults and runs an OrientationEventListener whose readings are grouped into
 * Surface rotations and sent to registered OrientationListeners. onCreate must create the listener
 * set before anything touches orientation, and the sensor stops whenever that set becomes empty.
 */
package com.dorrono.libs.magicbaselib.utils.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meizu.flyme.reflect.ActionBarProxy;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseActivity
        extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener
{

    private static final String TAG = "BaseActivity";

    private static final String KEY_RESULT_REQUEST = "_fragment_result_request";
    private static final String KEY_RESULT_CODE = "_fragment_result_code";
    private static final String KEY_RESULT_DATA = "_fragment_result_data";

    /**
     * Internal listener that pins landscape to a fixed direction; the set* orientation methods
     * remove it so it no longer overrides their request.
     */
    private OrientationListener orientationListener;
    private OrientationEventListener orientationDetector;
    private Set<OrientationListener> orientationListeners;

    /**
     * Last Surface rotation taken from a sensor dispatch or a triggered add; it starts at 0, the
     * value of ROTATION_0.
     */
    private int orientation;

    ViewGroup container;

    private int containerId;
    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;

    /**
     * -1 means no pending result; deliverResult resets it to -1 after dispatching.
     */
    private int resultRequestCode = -1;
    private int resultCode;
    private Intent resultData;

    private long lastBackPressTime;

    private int sensorAngle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must exist before setPortrait, because setPortrait calls removeOrientationListener,
        // which reads this set.
        orientationListeners = new HashSet<>();
        setPortrait();
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        fragmentManager.addOnBackStackChangedListener(this);

        setSystemUiFlags(0);

        // Goes through super because this class's own setContentView overloads always throw.
        super.setContentView(R.layout.activity_main_base);
        containerId = R.id.fragment_container;
        container = (ViewGroup) findViewById(containerId);
        // Restores a result stored by setPendingResult before the activity was recreated, so
        // deliverResult can still hand it over.
        if (savedInstanceState != null)
        {
            resultRequestCode = savedInstanceState.getInt(KEY_RESULT_REQUEST, -1);
            resultCode = savedInstanceState.getInt(KEY_RESULT_CODE, 0);
            resultData = savedInstanceState.getParcelable(KEY_RESULT_DATA);
        }

        orientationListener = new OrientationListener()
        {
            @Override
            public void onPortrait()
            {
            }

            // The mapping is reversed relative to syncOrientationWithDisplay: sensor rotation 90
            // requests reverse landscape, and 270 requests landscape.
            @Override
            public void onLandscape()
            {
                if (orientation == Surface.ROTATION_90)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else if (orientation == Surface.ROTATION_270)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RESULT_REQUEST, resultRequestCode);
        outState.putInt(KEY_RESULT_CODE, resultCode);
        outState.putParcelable(KEY_RESULT_DATA, resultData);
    }

    /**
     * Gets an existing fragment with matching className
     *
     * @deprecated use {@link BaseActivity#findFragment} instead
     */
    @Deprecated
    public <T extends BaseFragment> T getFragment(Class<T> cls)
    {
        return findFragment(cls);
    }

    /**
     * Gets an existing fragment with matching className
     */
    public <T extends BaseFragment> T findFragment(Class<T> cls)
    {
        // Fragments are looked up by their class's simple name as tag, so this finds them only if
        // that name was used when adding; it returns null when none matches.
        return (T) fragmentManager
                .findFragmentByTag(cls.getSimpleName());
    }

    /**
     * 创建一个新的Fragment
     *
     * @deprecated use {@link BaseActivity#instantiateFragment} instead
     */
    @NonNull
    @Deprecated
    public <T extends BaseFragment> T newFragment(Class<T> cls)
    {
        return instantiateFragment(cls);
    }

    /**
     * 创建一个新的Fragment
     */
    @NonNull
    public <T extends BaseFragment> T instantiateFragment(Class<T> cls)
    {
        try
        {
            // Needs a public no-argument constructor; any reflection failure is wrapped in a
            // RuntimeException.
            return cls.getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void setContentView(int layoutResID)
    {
        throw new IllegalStateException("BaseActivity cannot use setContentView. Please init BaseFragment instead");
    }

    @Override
    public void setContentView(View view)
    {
        throw new IllegalStateException("BaseActivity cannot use setContentView. Please init BaseFragment instead");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        throw new IllegalStateException("BaseActivity cannot use setContentView. Please init BaseFragment instead");
    }

    void setSystemUiFlags(int flags)
    {
        // The default flags are always OR-ed in, so removeSystemUiFlag cannot clear them; e.g. on
        // a smart-bar KitKat+ device, removing HIDE_NAVIGATION leaves it set.
        getWindow().getDecorView().setSystemUiVisibility(flags | getDefaultSystemUiFlags());
    }

    int getSystemUiFlags()
    {
        return getWindow().getDecorView().getSystemUiVisibility();
    }

    boolean hasSystemUiFlag(int flag)
    {
        // True only when every bit of flag is set, so a combined mask needs all of its bits.
        return (getSystemUiFlags() & flag) == flag;
    }

    void addSystemUiFlag(int flag)
    {
        setSystemUiFlags(getSystemUiFlags() | flag);
    }

    void removeSystemUiFlag(int flag)
    {
        setSystemUiFlags(getSystemUiFlags() & ~flag);
    }

    /**
     * Smart-bar devices on KitKat or later get immersive sticky with hidden navigation; other
     * devices on M or later get a stable fullscreen layout; everything else gets 0.
     */
    int getDefaultSystemUiFlags()
    {
        int flags = 0;
        if (ActionBarProxy.hasSmartBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        return flags;
    }

    void setCurrentFragment(BaseFragment newFragment)
    {
        this.currentFragment = newFragment;
    }

    protected BaseFragment getCurrentFragment()
    {
        return currentFragment;
    }

    protected FragmentHelper getFragmentDelegate()
    {
        // Requires a current fragment; with none it throws NullPointerException.
        return currentFragment.delegate;
    }

    int getContainerId()
    {
        return containerId;
    }

    void callSuperBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Decides whether a back press may go on: never without a current fragment, always when the
     * back stack has entries or the fragment does not handle the keyboard, and otherwise only on a
     * second press within 2000 ms.
     */
    private boolean allowBackNavigation()
    {
        if (currentFragment == null)
        {
            return false;
        }
        else if (fragmentManager.getBackStackEntryCount() > 0)
        {
            return true;
        }
        else if (!currentFragment.shouldHandleKeyboard())
        {
            return true;
        }
        else
        {
            long currentTime = SystemClock.elapsedRealtime();
            long duration = currentTime - lastBackPressTime;
            // The timestamp updates on every press in this branch, so presses at 10000 and 11500
            // ms allow the second one (1500 < 2000), while a press 2500 ms after the last one only
            // shows the toast again.
            lastBackPressTime = currentTime;
            if (duration < 2000)
            {
                return true;
            }
            else
            {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Returns true only when it actually popped, which lets the caller tell a refused pop from a
     * done one.
     */
    boolean popFragment(BaseFragment fragment)
    {
        // Only the current, resumed fragment may pop. super.onBackPressed runs before performPause.
        if (currentFragment == fragment && fragment.delegate.isResumed())
        {
            MagicLog.logCaller(fragment.logTag);
            callSuperBackPressed();
            fragment.delegate.performPause();
            return true;
        }
        return false;
    }

    /**
     * Stores one result at a time; a later call overwrites an earlier one that has not been
     * delivered.
     */
    void setPendingResult(int requestCode, int resultCode, Intent data)
    {
        this.resultRequestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Delivers only when requestCode matches the stored one and a fragment is current; the stored
     * result code is left as is, but request and data are reset.
     */
    void deliverResult(int requestCode)
    {
        if ((currentFragment != null) && (resultRequestCode == requestCode))
        {
            currentFragment.dispatchActivityResult(resultRequestCode, resultCode, resultData);
            resultRequestCode = -1;
            resultData = null;
        }
    }

    /**
     * Does not call super here; when back is allowed, a resumed fragment is notified at once, and
     * one that is not resumed is marked to act when it resumes.
     */
    @Override
    public void onBackPressed()
    {
        boolean allowBack = allowBackNavigation();
        if (allowBack)
        {
            if (currentFragment.delegate.isResumed())
            {
                currentFragment.notifyReady();
            }
            else
            {
                currentFragment.markPendingResume();
            }
        }
    }

    /**
     * The returned transaction is not committed here, so the caller must commit it; a second call
     * prints a stack trace and returns null.
     */
    @Nullable
    protected FragmentTransaction addFirstFragment(BaseFragment fragment, String name)
    {
        if (currentFragment == null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            this.currentFragment = fragment;
            transaction.add(containerId, currentFragment, name);
            return transaction;
        }
        else
        {
            new IllegalStateException("BaseActivity first fragment already initialized, so try to restart")
                    .printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackStackChanged()
    {
        MagicLog.debug(TAG, "onBackStackChanged with stack size=" + fragmentManager.getBackStackEntryCount());
    }

    /**
     * Unregisters the back-stack listener and the orientation machinery, then drops references to
     * the fragment and the pending result.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        fragmentManager.removeOnBackStackChangedListener(this);
        removeOrientationListener(orientationListener);
        orientationListeners.clear();
        stopOrientationListener();
        orientationListener = null;
        resultData = null;
        currentFragment = null;
        MagicLog.logCaller();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes whose upper 16 bits are zero reach the fragment: 100 passes, while 0x10064
        // and any negative code, e.g. -1, do not.
        if (requestCode >> 16 == 0 && currentFragment != null)
        {
            currentFragment.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Like the other fixed-orientation setters, it first removes the internal listener, which also
     * stops the sensor if no other listener is registered.
     */
    protected void setPortrait()
    {
        removeOrientationListener(orientationListener);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setLandscape()
    {
        removeOrientationListener(orientationListener);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * The removal above stops and nulls the detector when no other listener remains, so the angle
     * branch runs only while another listener keeps the sensor alive; e.g. sensorAngle 270
     * requests landscape and 90 requests reverse landscape.
     */
    protected void lockOrientationByAngle()
    {
        removeOrientationListener(orientationListener);
        if (orientationDetector != null && orientationDetector.canDetectOrientation())
        {
            addOrientationListener(orientationListener, false);
            if (sensorAngle >= 180)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    protected void setSensorOrientation()
    {
        removeOrientationListener(orientationListener);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Fixes the current display rotation as the requested orientation, e.g. ROTATION_90 becomes
     * landscape and ROTATION_180 reverse portrait.
     */
    protected void syncOrientationWithDisplay()
    {
        removeOrientationListener(orientationListener);
        Display display = getWindowManager().getDefaultDisplay();
        switch (display.getRotation())
        {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * The detector is created once and reused, and enable is called on every start.
     */
    protected void startOrientationListener()
    {
        if (orientationDetector == null)
        {
            orientationDetector = new OrientationEventListener(this)
            {
                @Override
                public void onOrientationChanged(int orientation)
                {
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                    {
                        return;
                    }
                    sensorAngle = orientation;
                    // Angles within 30 degrees of 90, 180 or 270 dispatch that rotation, and
                    // angles below 30 or above 330 dispatch ROTATION_0; e.g. 100 gives
                    // ROTATION_90, while 130 or 30 match no band and leave orientation unchanged.
                    if (orientation >= 30 && orientation <= 330)
                    {
                        if (Math.abs(orientation - 90) < 30)
                        {
                            dispatchOrientation(Surface.ROTATION_90);
                        }
                        else if (Math.abs(orientation - 180) < 30)
                        {
                            dispatchOrientation(Surface.ROTATION_180);
                        }
                        else if (Math.abs(orientation - 270) < 30)
                        {
                            dispatchOrientation(Surface.ROTATION_270);
                        }
                    }
                    else
                    {
                        dispatchOrientation(Surface.ROTATION_0);
                    }
                }
            };
        }
        orientationDetector.enable();
    }

    protected void stopOrientationListener()
    {
        if (orientationDetector != null)
        {
            orientationDetector.disable();
            orientationDetector = null;
        }
    }

    /**
     * Starts the sensor and adds the listener, ignoring duplicates; with trigger set, it reads the
     * display rotation into orientation and calls the listener once, so a later sensor reading of
     * that same rotation is not dispatched again.
     */
    @MainThread
    protected void addOrientationListener(OrientationListener listener, boolean trigger)
    {
        startOrientationListener();
        orientationListeners.add(listener);
        if (trigger)
        {
            Display display = getWindowManager().getDefaultDisplay();
            orientation = display.getRotation();
            switch (toOrientationType(orientation))
            {
                case 1:
                    listener.onPortrait();
                    break;
                case 2:
                    listener.onLandscape();
                    break;
            }
        }
    }

    /**
     * Stopping the detector when the set empties also nulls it, so the next add creates a new one.
     */
    @MainThread
    public void removeOrientationListener(OrientationListener listener)
    {
        orientationListeners.remove(listener);
        if (orientationListeners.size() == 0)
        {
            stopOrientationListener();
        }
    }

    /**
     * 返回当前orientation的值
     * @see android.view.Surface#ROTATION_0
     * @see android.view.Surface#ROTATION_90
     * @see android.view.Surface#ROTATION_180
     * @see android.view.Surface#ROTATION_270
     */
    public int getCurrentOrientation() {
        return orientation;
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options)
    {
        // The fragment is paused after the activity is launched; calls made off the main thread
        // post the pause there, and the posted task checks currentFragment again because onDestroy
        // may have cleared it by then.
        super.startActivityForResult(intent, requestCode, options);
        // performPause always runs on the main thread; calls from other threads are posted there.
        if(Looper.myLooper() != Looper.getMainLooper()){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null) {
                        currentFragment.delegate.performPause();
                    }
                }
            });
        }else{
            if (currentFragment != null) {
                currentFragment.delegate.performPause();
            }
        }
    }

    private void dispatchOrientation(int newOrientation)
    {
        // Listeners fire only when the rotation changes, but both portrait and both landscape
        // rotations count as changes, so turning from 0 to 180 calls onPortrait again.
        if (newOrientation != orientation)
        {
            orientation = newOrientation;
            int orientationType = toOrientationType(orientation);
            // Iterating over a copy lets listeners add or remove themselves during a callback
            // without a ConcurrentModificationException on the HashSet.
            List<OrientationListener> listeners = new ArrayList<>();
            for (OrientationListener listener : orientationListeners)
            {
                listeners.add(listener);
            }
            switch (orientationType)
            {
                case 1:
                    for (OrientationListener listener : listeners)
                    {
                        listener.onPortrait();
                    }
                    break;
                case 2:
                    for (OrientationListener listener : listeners)
                    {
                        listener.onLandscape();
                    }
                    break;

            }
        }
    }

    // 1 = portrait, 2 = landscape
    private int toOrientationType(int orientation)
    {
        // Any value that is not a Surface rotation also falls through to portrait.
        switch (orientation)
        {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return 2;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                return 1;
        }
    }

    /**
     * Callbacks arrive on every rotation change reported by dispatchOrientation, or once on
     * registration when addOrientationListener is called with trigger set.
     */
    public interface OrientationListener
    {
        void onPortrait();

        void onLandscape();
    }
}
