/*
 * Formats byte counts and second counts as short display strings with unit suffixes.
 */
package com.zalneno.magicbox.download;

public class Utils {

	public static String getReadableSize(long done) {
		String s = "";
		if (done >= 0) {
			// Examples: 1572864 gives 1.5MB, 2048 gives 2.0KB, 1024 or less stays in bytes, and
			// negatives give 0B.
			if(done > (1024 * 1024)){
				double temp = (double)done;
				double size = Math.round(temp / 1024 / 1024 * 10) / 10.0;
				s = size + "MB";
			}else if(done > (900*1024)){
				double temp = (double)done;
				double size = Math.round(temp / 1024 / 1024 * 100);
				int t = (int)size;
				s = t >= 100 ? "1.0MB" : "0." + t + "MB";
				
			}else if(done > (1024)){
				double temp = (double)done;
				double size = Math.round(temp / 1024 * 10) / 10.0;
				s = size + "KB";
			}else{
				s = done + "B";
			}

		}else{
			s = "0B";
		}
		return s;
	}

	/**
	 * Shows at most two units: 7300 gives 2时, 4000 gives 1时6分, 90 gives 1分30秒, and exactly 3600
	 * gives 60分 because the checks are strict.
	 */
	public static String getReadableTime(long time) {
		String t = "";
		long hour = 0;
		if(time > 3600){
			hour = time/3600;
			t += (hour + "时");
			if(hour > 1){
				return t;
			}else{
				time = time % 3600;
			}
			
		}
		
		if(time > 60){
			long min = time/60;
			t+= (min + "分");
			if(hour > 0 || min > 1){
				return t;
			}else{
				time = time % 60;
			}
		}
		t += (time + "秒");
		return t;
	}
}
