/*
 * Builds a BaseActivity host whose first screen is a BaseFragment, pushes a second screen through
 * the first one's delegate, then presses the back button in the title bar. After each step it
 * checks the current fragment, which screen is resumed and the back stack depth. settle() idles
 * the main looper so queued fragment transactions and posted work have run before the asserts.
 */
package com.dorrono.libs.magicbaselib.utils.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dorrono.libs.magicbaselib.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The single-activity fragment shell that every screen of the newer half runs in (MainActivity
 * is a BaseActivity): a screen pushes the next one, and the title bar's back button returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentShellTest {

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created by the activity's instantiateFragment and added after super.onCreate, tagged
            // with its own logTag.
            ScreenFragment first = instantiateFragment(ScreenFragment.class);
            addFirstFragment(first, first.logTag).commit();
        }
    }

    public static class ScreenFragment extends BaseFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentLayoutRes(R.layout.fragment_splash);
            // FLAG_BACK is what makes the back button visible, which the test checks before
            // clicking it.
            delegate.getTitleBar().setFlags(MagicTitleBar.FLAG_BACK);
        }
    }

    /**
     * A separate class that keeps the same layout and back flag, giving a second screen that is
     * distinct from the first.
     */
    public static class NextFragment extends ScreenFragment {
    }

    private static void settle() {
        // idleFor advances the paused looper's clock by two seconds, so delayed tasks up to then
        // run as well as those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pushesAScreenAndTheBackButtonReturns() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle();
        ScreenFragment first = activity.findFragment(ScreenFragment.class);
        assertSame(first, activity.getCurrentFragment());
        assertTrue(first.delegate.isResumed());

        NextFragment next = activity.instantiateFragment(NextFragment.class);
        // startFragment reports whether the push was accepted.
        assertTrue(first.delegate.startFragment(next));
        settle();
        assertSame(next, activity.getCurrentFragment());
        assertTrue(next.delegate.isResumed());
        assertFalse(first.delegate.isResumed());
        // One entry after one push shows that the first screen, added through addFirstFragment, is
        // not on the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        View back = next.getView().findViewById(R.id.fragment_title_back_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertSame(first, activity.getCurrentFragment());
        assertTrue(first.delegate.isResumed());
        // The popped screen is removed from the activity, not merely hidden behind the first.
        assertFalse(next.isAdded());
    }
}
