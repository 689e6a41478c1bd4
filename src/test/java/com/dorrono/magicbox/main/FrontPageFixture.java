package com.dorrono.magicbox.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrono.magicbox.fragment.FaxianFragment;
import com.dorrono.magicbox.utils.UpdateManager;
import com.zalneno.magicbox.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app as the launcher does (MainApp, then MainActivity's splash), on Wi-Fi, with the
 * permissions it asks for granted and the guide already seen, and waits for the front page; then
 * drives its tabs.
 */
public final class FrontPageFixture {

    private FrontPageFixture() {
    }

    public static FrontPageFragment start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.getSharedPreferences("GuidePreference", Context.MODE_PRIVATE).edit()
                .putString("version", UpdateManager.getVersionName(app)).commit();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findFragment(FrontPageFragment.class) != null
                && activity.findFragment(FrontPageFragment.class).getView() != null);
        return activity.findFragment(FrontPageFragment.class);
    }

    /** Taps the discover tab and returns its pager once its first page is shown. */
    public static ViewPager openDiscover(final FrontPageFragment front) throws Exception {
        front.getView().findViewById(R.id.frontpage_tab_discover).performClick();
        await(() -> child(front, FaxianFragment.class) != null && child(front, FaxianFragment.class).getView() != null);
        return (ViewPager) child(front, FaxianFragment.class).getView().findViewById(R.id.faxian_viewpager);
    }

    /** Turns the discover tab's pager to a page and returns the page's fragment once it has its view. */
    public static <T extends Fragment> T openDiscoverPage(final FrontPageFragment front, int page, Class<T> cls) throws Exception {
        openDiscover(front).setCurrentItem(page, false);
        final FaxianFragment faxian = child(front, FaxianFragment.class);
        await(() -> child(faxian, cls) != null && child(faxian, cls).getView() != null);
        return child(faxian, cls);
    }

    /** The child fragment of this class, or null. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> cls) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The first TextView under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list to a row (once the list has it) and waits until the row shows the text. */
    public static TextView rowText(final RecyclerView list, final int position, final String text) throws Exception {
        await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder == null && list.getAdapter() != null && list.getAdapter().getItemCount() > position) {
                list.scrollToPosition(position);
            }
            return holder != null && findText(holder.itemView, text) != null;
        });
        return findText(list.findViewHolderForAdapterPosition(position).itemView, text);
    }

    /** Waits until the web view has been given a page and returns that page's HTML, fetched again. */
    public static String loadedPage(WebView web) throws Exception {
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A small PNG image of one colour. */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
