/*
 * Holds one shared set of app folder paths on external storage and reports the free and total
 * space of a filesystem, either as raw numbers or as formatted text. getInstance lazily creates
 * the single instance. Its constructor fixes three paths under the external storage root. The
 * picture, movie, save and error-log paths stay null until setBasePath runs, so it must be called
 * before they or hideMideaFiles are used. All space figures come from StatFs block size multiplied
 * by block count.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtil {
	
	private static StorageUtil instance = null;
	public String BASE_PATH;
	public String BASE_PIC_PATH;
	public String BASE_MOV_PATH;
	public String BASE_SAVE_PATH;
	public String ERROR_LOG;
	public String IMEI_PATH;
	public String HISTORY_PATH;
	public String CLEARMOVIE_PATH;
	
	public StorageUtil(){
		IMEI_PATH = Environment.getExternalStorageDirectory()+"/IMEI.txt";
		HISTORY_PATH = Environment.getExternalStorageDirectory()+"/moviehisitory.txt";
		CLEARMOVIE_PATH = Environment.getExternalStorageDirectory()+"/magicbox_v2/clearmovie.txt";
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }

	/**
	 * 获取剩余空间大小
	 * @param filePath
	 * @return
	 */
	public long getAvailableSize(String filePath) {
		StatFs fs = new StatFs(filePath);
		// Casting the int block size to long before multiplying keeps the byte count from
		// overflowing int on large volumes.
		return (long) fs.getBlockSize() * fs.getAvailableBlocks();
	}

	/**
	 * 获取SD可用容量
	 * @return
	 */
	public String getAvailableMemorySize(String filePath) {
		// Any exception from StatFs, for example on a path that does not exist, is swallowed, and
		// the empty string is returned.
		String mem_unused = "";
		try {
			StatFs stat = new StatFs(filePath);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Whole gigabytes decide the unit, MB below 1 GB and GB above. For 512 MB free, 512 %
			// 1024 / 1024 = 0.5 is rounded to three decimals, multiplied back by 1024 and
			// truncated, giving "(剩余512MB)".
			if (availableBlocks * blockSize / 1024 / 1024 / 1024 == 0) {
				mem_unused = "(剩余"
						+ (int) (Float
								.valueOf(formatThreeDecimals((availableBlocks
										* blockSize / 1024 / 1024 % 1024F) / 1024F)) * 1024F)
						+ "MB)";
			} else {
				// Adds the leftover megabytes as a fraction of a GB to the whole gigabytes. For
				// example, 3584 MB gives 3 + 512/1024 = 3.5, shown as "(剩余3.50GB)".
				mem_unused = "(剩余"
						+ formatTwoDecimals(availableBlocks * blockSize / 1024
								/ 1024 / 1024
								+ (availableBlocks * blockSize / 1024 / 1024 % 1024F)
								/ 1024F) + "GB)";
			}
		} catch (Exception e) {
		}
		
		return mem_unused;
	}

	/**
	 * 获取SD总容量
	 * @return
	 */
	public String getTotalMemorySize(String filePath) {

		String mem_total = "";
		try {
			StatFs stat = new StatFs(filePath);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Long division truncates to whole gigabytes before formatting, so 31.9 GB yields
			// "31.00", with no unit appended.
			mem_total = formatTwoDecimals(totalBlocks * blockSize / 1024 / 1024
					/ 1024);
		} catch (Exception e) {
		}
		
		return mem_total;
	}
	
	/**
	 * 保留三位小数
	 * @param num
	 * @return
	 */
	public String formatThreeDecimals(float num) {
		// With "#" before the point, a zero integer part is dropped, so 0.5 formats as ".500".
		DecimalFormat df = new DecimalFormat("#.000");
		return df.format(num);
	}

	/**
	 * 保留两位小数
	 * @param num
	 * @return
	 */
	public String formatTwoDecimals(float num) {
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(num);
	}
	
	/**
	 * 程序使用到的资源文件路径初始化
	 */
	public void setBasePath(String sdPath) {
		// Every derived path is built from BASE_PATH, so it has to be set first. Each folder path
		// ends with a slash, so file names can be appended directly.
		setBASE_PATH(sdPath+"/magicbox_v2/");
		setBASE_PIC_PATH(BASE_PATH + "picstore/");
		setBASE_MOV_PATH(BASE_PATH + "molihe/");
		setBASE_SAVE_PATH(BASE_PATH + "save/");
		setERROR_LOG(BASE_PATH + "error.txt");
	}
	
	public static void hideMideaFiles(Context mContext) {
		// A ".nomedia" file tells the Android media scanner to skip the folder. If the base folder
		// does not exist, createNewFile throws an IOException, which is printed and ignored.
		File file = new File(getInstance().getBASE_PATH(),".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int getSDAvailableSize(Context mContext) {
		// Free bytes on the SDUtil path are truncated to whole megabytes before being narrowed to
		// int.
		return (int) (StorageUtil.getInstance().getAvailableSize(SDUtil.getInstance(mContext).getSDPath()) / 1024 / 1024);
	}

	public void setBASE_PATH(String bASE_PATH) {
		BASE_PATH = bASE_PATH;
	}

	public void setBASE_PIC_PATH(String bASE_PIC_PATH) {
		BASE_PIC_PATH = bASE_PIC_PATH;
	}

	public void setBASE_MOV_PATH(String bASE_MOV_PATH) {
		BASE_MOV_PATH = bASE_MOV_PATH;
	}

	public void setBASE_SAVE_PATH(String bASE_SAVE_PATH) {
		BASE_SAVE_PATH = bASE_SAVE_PATH;
	}

	public void setERROR_LOG(String eRROR_LOG) {
		ERROR_LOG = eRROR_LOG;
	}
	
	public String getBASE_PATH() {
		return BASE_PATH;
	}
	
	public String getBASE_PIC_PATH() {
		return BASE_PIC_PATH;
	}
	
	public String getBASE_MOV_PATH() {
		return BASE_MOV_PATH;
	}
	
	public String getBASE_SAVE_PATH() {
		return BASE_SAVE_PATH;
	}

	public String getERROR_LOG() {
		return ERROR_LOG;
	}

	public String getIMEI_PATH() {
		return IMEI_PATH;
	}

	public void setIMEI_PATH(String iMEI_PATH) {
		IMEI_PATH = iMEI_PATH;
	}

	public String getHISTORY_PATH() {
		return HISTORY_PATH;
	}

	public void setHISTORY_PATH(String hISTORY_PATH) {
		HISTORY_PATH = hISTORY_PATH;
	}

	public String getCLEARMOVIE_PATH() {
		return CLEARMOVIE_PATH;
	}

	public void setCLEARMOVIE_PATH(String cLEARMOVIE_PATH) {
		CLEARMOVIE_PATH = cLEARMOVIE_PATH;
	}
	
}
