/*
 * Extracts the files of a zip archive into a folder and returns the paths written. Each entry is
 * resolved against the output folder, and entries that would land outside it are skipped.
 * Directory entries are created but not listed. Any IOException is thrown to the caller; the
 * archive stream is closed either way, but the list built so far is lost.
 */
package com.zalneno.magicbox.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive (the emotion pack the web page offers) into a folder.
 */
public class ZipfileUtil {

	private static ZipfileUtil instance;

	public static synchronized ZipfileUtil getInstance() {
		if (instance == null) {
			instance = new ZipfileUtil();
		}
		return instance;
	}

	/** Unpacks zipPath into outPath; the paths of the files written. */
	public List<String> UnZipFolder(String zipPath, String outPath) throws IOException {
		List<String> files = new ArrayList<String>();
		File outDir = new File(outPath);
		// The trailing separator stops a sibling folder from passing the prefix test: for outPath
		// /data/emo the root becomes "/data/emo/", so "/data/emo2/x" does not match.
		String outRoot = outDir.getCanonicalPath() + File.separator;
		InputStream in = new FileInputStream(zipPath);
		ZipInputStream zip = new ZipInputStream(in);
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(outDir, entry.getName());
				// For example, entry "a/b.png" resolves to /data/emo/a/b.png and is kept, while
				// "../x.png" resolves to /data/x.png and is skipped.
				if (!target.getCanonicalPath().startsWith(outRoot)) {
					continue; // a name that leaves the folder
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry may come before, or without, an entry for its folder, so the parent
				// folders are created here.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int read;
					// Within a ZipInputStream, read returns -1 at the end of the current entry, so
					// this copies exactly one file.
					while ((read = zip.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
				// Only regular files are listed, never directories, and each is added after its
				// stream is closed.
				files.add(target.getPath());
			}
		} finally {
			// Closing the ZipInputStream also closes the underlying FileInputStream.
			zip.close();
		}
		return files;
	}
}
