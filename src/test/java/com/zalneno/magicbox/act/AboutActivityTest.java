package com.zalneno.magicbox.act;

import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.share.manager.ShareTokenManager;
import com.zalneno.magicbox.share.socail.SinaWeiboShare;
import com.zalneno.magicbox.testing.Loopers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The old about screen's Weibo follow, as boundSocial runs it once the sign-in is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class AboutActivityTest {

    @Test
    public void followingWeiboToastsAndEndsItsWorker() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShareTokenManager.saveSina(about, "sina-7", "token-sina-7");
        SinaWeiboShare.createFriend(about, "V电影", about.listener2);
        // The result is heard on createFriend's worker thread, which must end.
        Loopers.await(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast())
                && Thread.getAllStackTraces().keySet().stream().map(Thread::getStackTrace).flatMap(Arrays::stream)
                        .noneMatch(f -> f.getClassName().startsWith(SinaWeiboShare.class.getName())));
    }
}
