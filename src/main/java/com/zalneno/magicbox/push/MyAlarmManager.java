/*
 * Schedules a wake-up broadcast to PushReceiver at a random moment within a fixed daily window and
 * records the chosen time in settings. nextAlarm works out the moment from the start of the
 * current day plus a random offset. It moves the alarm a day later when that moment has already
 * passed. makeAlarm hands the moment to the system AlarmManager and saves it under
 * "LastAlarmTime".
 */
package com.zalneno.magicbox.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalneno.magicbox.helper.Helper;

import java.text.SimpleDateFormat;
import java.util.Random;

public class MyAlarmManager {
	public final static int NightTime = 13;
	public final static int DayTime = 2;
	public final static int AlarmTime = 7;
	public final static int MilSecond_Per_Hour = 1000 * 60 * 60;
	public final static int MilSecond_Per_Day = 1000 * 60 * 60 * 24;
	public final static int MilSecond_NightTime = NightTime * MilSecond_Per_Hour;
	public final static int MilSecond_DayTime = DayTime * MilSecond_Per_Hour;
	public final static int MilSecond_AlarmTime = AlarmTime * MilSecond_Per_Hour;
	public static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");

	public static void nextAlarm(Context context) {
		long Last = Helper.settings.getLong("LastAlarmTime", 0);// 上次闹钟
		long time = System.currentTimeMillis(); // 当前时间
		// 取余数，得到今天零点的毫秒数
		long yesterdayZeroTime = time - time % MilSecond_Per_Day;
		int rand = new Random().nextInt(50400000); // rand的值为一个随机毫秒数
		// 111600000 ms is 31 hours and rand is below 14 hours, so after the 7 hours are subtracted
		// randomTime lies from 24 up to 38 hours.
		int randomTime = 111600000 + rand - MilSecond_AlarmTime; // 闹钟的时间=基准时间+随机时间-偏移时间
		long nextTime;
		Log.v("MyAlarmManager", "nextTime " + format.format(yesterdayZeroTime));
		Log.v("MyAlarmManager", "randomTime " + format.format(randomTime));
		// Less one day, this is 0 to 14 hours after the day start; if that moment has passed, the
		// same offset on the next day is used, so at 10:00 with a 3-hour offset the alarm is set
		// for 03:00 the next day.
		nextTime = yesterdayZeroTime + randomTime - MilSecond_Per_Day;
		if (nextTime <= time) { // 已经过去，则推迟一天
			nextTime = yesterdayZeroTime + randomTime;
		}
		makeAlarm(context, nextTime);
	}

	public static void makeAlarm(Context context, long time) {
		// 调用系统AlarmManager。
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// 实例化Intent对象
		Intent intent = new Intent(context, PushReceiver.class);
		// Same request code and intent on every call, so each new alarm replaces the pending one
		// rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
		// 存储
		Helper.settings.edit().putLong("LastAlarmTime", time).commit();

		String cur = format.format(System.currentTimeMillis());
		String set = format.format(time);
		Log.v("MyAlarmManager", "set alarm to " + set + " at " + cur);
	}
}
