package com.zalneno.magicbox.act;

import android.widget.ListView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.share.socail.SinaWeiboShare;
import com.zalneno.magicbox.testing.Loopers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The old about screen's "follow Weibo" row, opened without the old home (as from LikeActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class AboutActivityTest {

    @Test
    public void followingWeiboToastsAndEndsItsWorker() throws Exception {
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.SINA, "sina-7", "Weibo", null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.settingsList);
        list.performItemClick(null, 3, 3);
        // The sign-in completes, then the follow result is heard on createFriend's worker thread,
        // which must end.
        Loopers.await(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast())
                && Thread.getAllStackTraces().keySet().stream().map(Thread::getStackTrace).flatMap(Arrays::stream)
                        .noneMatch(f -> f.getClassName().startsWith(SinaWeiboShare.class.getName())));
    }
}
