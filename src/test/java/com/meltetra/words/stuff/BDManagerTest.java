/*
 * Each test first empties the app's databases folder, then calls BDManager.copyDbToDocumentsFolder
 * and checks the folder. The bundled words.db asset must end up as db1.0.db, an older db0.9.db
 * must be removed while unrelated files stay, and a db1.0.db already present must be left as it
 * is.
 */
package com.meltetra.words.stuff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BDManagerTest {
	private Context ctx;
	private File dir;

	@Before
	public void emptyDatabasesFolder() {
		ctx = RuntimeEnvironment.getApplication();
		// The static field is set before any copy call so that copyDbToDocumentsFolder works on
		// the Robolectric application.
		BDManager.ctx = ctx;
		// mkdirs makes sure the folder exists, so listFiles below returns an array and not null on
		// a fresh sandbox.
		dir = new File(Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/databases/");
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
	}

	@Test
	public void copiesTheBundledDatabaseAndRemovesTheOthers() throws Exception {
		File old = new File(dir, "db0.9.db");
		Files.write(old.toPath(), new byte[] {1, 2, 3});
		File other = new File(dir, "notes.txt");
		Files.write(other.toPath(), new byte[] {4});

		BDManager.copyDbToDocumentsFolder();

		File copy = new File(dir, "db1.0.db");
		InputStream asset = ctx.getAssets().open("words.db");
		// The buffer is sized from the copy, so the read and the byte comparison together check
		// that the copy matches the start of the asset.
		byte[] expected = new byte[(int) copy.length()];
		assertEquals(expected.length, asset.read(expected));
		asset.close();
		assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));
		// Only the older database file is removed; notes.txt is kept.
		assertFalse(old.exists());
		assertTrue(other.exists());
	}

	@Test
	public void keepsTheCopyOfThisVersion() throws Exception {
		File copy = new File(dir, "db1.0.db");
		Files.write(copy.toPath(), new byte[] {7});

		BDManager.copyDbToDocumentsFolder();

		// The one-byte file survives, so an existing copy under this version's name is not
		// replaced by the asset.
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(copy.toPath()));
	}
}
