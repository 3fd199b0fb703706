/*
 * Runs FreeAmlParser against APKs copied from the test classpath into a JUnit temporary folder,
 * giving the aapt directory first and the APK path second. The tests pin the Manifest's fields,
 * permission order and text report, and the icon handling with default and explicit trailing
 * arguments. They also cover screen flags with -1 for an absent max SDK, and inputs that throw or
 * return null.
 */
package com.free.apkparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses the APKs under src/test/resources with Debian's aapt in /usr/bin.
 */
public class FreeAmlParserTest {

	@Rule
	public TemporaryFolder	tmp	= new TemporaryFolder();

	/**
	 * Copies the classpath resource of the same name into dir and returns the new file; Files.copy
	 * fails if the file already exists, so a second copy of one APK needs its own folder.
	 */
	private File copy(String apk, File dir) throws Exception {
		File file = new File(dir, apk);
		try (InputStream in = getClass().getResourceAsStream("/" + apk)) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	@Test
	public void reportHoldsManifestFieldsAndPermissionsInOrder() throws Exception {
		Manifest m = new FreeAmlParser().parserAml("/usr/bin", copy("demo.apk", tmp.getRoot()).getPath());
		assertEquals("com.free.demo|1.2.3|7\n", m.simpleToString());
		assertEquals(8, m.getMinSdk());
		assertEquals(21, m.getMaxSdk());
		assertTrue(m.isSmallScreens() && m.isNormalScreens() && m.isLargeScreens() && m.isxLargeScreens());
		assertTrue(m.isAnyDensity());
		assertEquals(Arrays.asList("android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"), m.getUsePermissionList());
		// The report holds permissions in a <permission> block, one tab-indented item per line, in
		// the same order as getUsePermissionList.
		assertTrue(m.toString().contains("<permission>\n"
				+ "\t<item value=\"android.permission.INTERNET\"/>\n"
				+ "\t<item value=\"android.permission.WRITE_EXTERNAL_STORAGE\"/>\n"
				+ "\t<item value=\"android.permission.CAMERA\"/>\n"
				+ "\t<item value=\"android.permission.READ_EXTERNAL_STORAGE\"/>\n"
				+ "</permission>\n"));
	}

	@Test
	public void iconIsSavedBesideTheApkUnlessToldNot() throws Exception {
		// A new folder for each parse keeps the demo.png written by one run from being seen by the
		// next check.
		File apk = copy("demo.apk", tmp.newFolder());
		long iconSize;
		try (ZipFile zip = new ZipFile(apk)) {
			// getIconBytes must match this uncompressed entry size.
			iconSize = zip.getEntry("res/drawable/icon.png").getSize();
		}
		Manifest m = new FreeAmlParser().parserAml("/usr/bin", apk.getPath());
		File png = new File(apk.getParentFile(), "demo.png");
		assertEquals(png.getPath(), m.getIconPath());
		assertEquals(iconSize, m.getIconBytes().length);
		assertArrayEquals(m.getIconBytes(), Files.readAllBytes(png.toPath()));
		assertTrue(m.toString().contains("<iconBytesSize value=\"" + iconSize + "\"/>"));

		apk = copy("demo.apk", tmp.newFolder());
		// With these two extra arguments the icon bytes are still read, but no PNG is written and
		// no path is recorded.
		m = new FreeAmlParser().parserAml("/usr/bin", apk.getPath(), "true", "false");
		assertNull(m.getIconPath());
		assertEquals(iconSize, m.getIconBytes().length);
		assertFalse(new File(apk.getParentFile(), "demo.png").exists());
	}

	@Test
	public void xlargeWithoutLargeScreensAndNoMaxSdk() throws Exception {
		Manifest m = new FreeAmlParser().parserAml("/usr/bin", copy("screens.apk", tmp.getRoot()).getPath());
		assertFalse(m.isLargeScreens());
		assertTrue(m.isxLargeScreens());
		assertFalse(m.isSmallScreens());
		assertTrue(m.isNormalScreens());
		assertFalse(m.isAnyDensity());
		assertEquals(9, m.getMinSdk());
		assertEquals(-1, m.getMaxSdk());
	}

	@Test
	public void refusals() throws Exception {
		FreeAmlParser parser = new FreeAmlParser();
		try {
			parser.parserAml("/usr/bin");
			fail("no argument");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("need apk file"));
		}
		try {
			parser.parserAml("/usr/bin", "./demo.apk");
			fail("leading '.'");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("can not begin with'.'"));
		}
		// A missing file and a non-zip file both give null, while the two argument errors above
		// throw IllegalArgumentException.
		assertNull(parser.parserAml("/usr/bin", new File(tmp.getRoot(), "missing.apk").getPath()));
		File notApk = tmp.newFile("text.apk");
		Files.write(notApk.toPath(), "not an apk".getBytes("UTF-8"));
		assertNull(parser.parserAml("/usr/bin", notApk.getPath()));
	}
}
