/*
 * Sends the alarm's broadcast straight to PushReceiver, builds the PushService it starts and waits
 * for notification 0. That notification must carry the second, later-dated notice's title and
 * text, its tap intent must hold that notice's link, and the alarm the service schedules must
 * target PushReceiver again so polling continues.
 */
package com.zalneno.magicbox.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The older half's push poll: the alarm's broadcast (MyAlarmManager.makeAlarm's intent) reaches
 * PushReceiver, PushService fetches the backend's newest notice, shows it and sets the next alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class PushServiceTest {

    @Test
    public void alarmShowsTheNewestNoticeAndSetsTheNextAlarm() throws Exception {
        TestServer.start();
        // The older notice comes first with an empty link, so showing its text or an empty link
        // would fail the checks below.
        TestServer.put("notifications", "[{\"ntitle\":\"旧闻\",\"ncontent\":\"上周的片子\",\"nlink\":\"\",\"type\":\"1\","
                + "\"date\":\"1450000000\"},{\"ntitle\":\"魔力盒\",\"ncontent\":\"本周新片到了\","
                + "\"nlink\":\"http://www.app-home.example/week\",\"type\":\"1\",\"date\":\"1450300000\"}]");
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // An explicit intent reaches PushReceiver without any action, as the alarm's intent does.
        app.sendBroadcast(new Intent(app, PushReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from that intent and sent
        // start id 1.
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice arrives from a background fetch, so the main looper is idled until
        // notification 0 exists, for at most 10 seconds.
        Loopers.await(() -> shadowOf(manager).getNotification(0) != null);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("魔力盒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("本周新片到了", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("http://www.app-home.example/week", tap.getDataString());
        // The alarm's PendingIntent must point back at PushReceiver for the next poll.
        Intent next = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PushReceiver.class.getName(), next.getComponent().getClassName());
    }
}
