/*
 * Copies a database bundled in the app's assets into the app's private databases directory, naming
 * the copy after the app's version name so each version gets its own file. The static context must
 * be set before any call, because every helper reads it. When the versioned file is absent, all
 * existing .db files in that directory are deleted first, then the asset is streamed across in 1
 * KB chunks. The version name and directory path are computed once and cached in static fields.
 */
package com.meltetra.words.stuff;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.meltetra.words.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BDManager {
	public static Context ctx;
	
	private static String filePath = null;
	private static String appVersion = null;

	private static String getAppVersion() {
		if (appVersion == null) {
			try {
				// On lookup failure the version is cached as empty and is not looked up again.
				appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appVersion = "";
			}
		}
		return appVersion;
	}

	private static String getFileName() {
		// For example, version name "1.2" gives "db1.2.db".
		return "db" + getAppVersion() + ".db";
	}

	private static String getDataFilePath() {
		if (filePath == null) {
			filePath = Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/databases/";
		}
		return filePath;
	}
	
	private static String getBundleDbName() {
		return ctx.getString(R.string.DB_FILE_NAME);
	}

	public static void copyDbToDocumentsFolder() {
		String path = getDataFilePath();
		String fName = path + getFileName();

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(fName);
		// A new version name means a missing file, so old copies are cleared and the asset is
		// copied; an existing file is left untouched.
		if (!file.exists()) {
			removeOldsDbsFromDocumentsFolder();

			try {								
				String bundleDbName = getBundleDbName();
				System.out.println(bundleDbName);
				
				// Both streams are closed on every path.
				try (InputStream mInput = ctx.getAssets().open(bundleDbName);
						OutputStream mOutput = new FileOutputStream(fName)) {
					byte[] mBuffer = new byte[1024];
					int mLength;
					// read returns -1 at end of stream; the last chunk may be shorter than 1024,
					// so only mLength bytes are written.
					while ((mLength = mInput.read(mBuffer)) > 0) {
						mOutput.write(mBuffer, 0, mLength);
					}
					mOutput.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is removed, so the next start copies the database again.
				file.delete();
			}
		}
	}

	private static void removeOldsDbsFromDocumentsFolder() {
		String path = getDataFilePath();

		File file = new File(path);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The match ignores case, so "OLD.DB" is removed too.
				return name.toLowerCase().endsWith(".db");
			}
		};

		File[] files = file.listFiles(filter);
		if (files != null) {
			for (File tmpFile : files) {
				if (!tmpFile.isDirectory()) {
					tmpFile.delete();
				}
			}
		}
	}
}
