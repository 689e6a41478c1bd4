/*
 * Helpers for extracting a zip archive into a directory and for summing file sizes on disk. unzip
 * walks the entries in order, checks that each resolved path stays within the destination, creates
 * directories as needed and copies file bytes through a 1 KB buffer, returning each directory and
 * file it handled. calculateSize recurses through directories, adding the length of each regular
 * file.
 */
package com.dorrono.magicbox.utils;

import android.support.annotation.WorkerThread;

import com.dorrono.libs.log.MagicLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Does nothing when the path is already a directory; mkdirs also creates missing parents.
     */
    private static void ensureDirectory(File file) {
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    private static void ensureInside(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as /data/out2 is not accepted as inside
        // /data/out. Canonical paths resolve "..", so an entry named "../x" under /data/out
        // becomes /data/x and throws.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + file.getPath());
        }
    }

    @WorkerThread
    public static List<File> unzip(File fromFile, File destDir) throws IOException {
        List<File> files = new ArrayList<File>();
        FileInputStream in = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            ensureDirectory(destDir);

            in = new FileInputStream(fromFile);
            zis = new ZipInputStream(new BufferedInputStream(in));

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                MagicLog.verbose("FileUtils", "Unzipping " + entry.getName());

                File entryFile = new File(destDir, entry.getName());
                // Checked before anything is created or written for the entry, so a rejected name
                // ends the whole extraction with an IOException.
                ensureInside(entryFile, destDir);
                if (entry.isDirectory()) {
                    //folder entry.
                    ensureDirectory(entryFile);

                    files.add(entryFile);
                } else {
                    File parentFile = entryFile.getParentFile();
                    ensureDirectory(parentFile);

                    // An existing file with the same name is overwritten.
                    fos = new FileOutputStream(entryFile);

                    byte[] buffer = new byte[1024];
                    int num;
                    while ((num = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, num);
                    }

                    fos.close();
                    // Cleared so the finally block does not close this stream a second time.
                    fos = null;

                    //Successfully unzipped.
                    files.add(entryFile);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return files;
    }

    /**
     * 获取文件大小
     */
    public static long calculateSize(File file) {
        long length = 0;
        // 判断文件是否存在
        if (file != null && file.exists()) {
            //如果是文件则直接返回其大小
            if (file.isFile()) {
                length = file.length();
            } else if (file.isDirectory()) {
                //如果是目录 , 递归查找所有文件
                File[] children = file.listFiles();
                // listFiles can return null for a directory it cannot read; such a directory
                // counts as zero bytes.
                for (int j = 0; children != null && j < children.length; j++) {
                    length += calculateSize(children[j]);
                }
            }
        }
        return length;
    }
}
