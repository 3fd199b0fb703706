/*
 * Runs the Android aapt tool's "d badging" command on an APK file and turns its text report into a
 * Manifest. parserAml resolves the APK path, starts aapt as a process, drains its error and output
 * streams with two StreamReader threads, and on a zero exit code hands the collected output to
 * initParserResult. That method reads the package, SDK, screen, density and permission lines into
 * the Manifest, then loads the icon entry from the APK as a zip and, if asked, writes it next to
 * the APK as a PNG. Failures are printed and give null, except that a missing or dot-leading first
 * argument throws IllegalArgumentException.
 */
package com.free.apkparser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FreeAmlParser {

	/**
	 * Only read by parserAml, where it guards the system-property block.
	 */
	private boolean					DEBUG	= false;

	/**
	 * Parses the APK named by args (see parserAml) with the aapt found in the folder given by the
	 * system property toolPath, and prints the report, or null when parsing failed.
	 */
	public static void main(String[] args) {
		System.out.print(new FreeAmlParser().parserAml(System.getProperty("toolPath"), args));
	}
	
	/**
	 * args[0] is the APK path, and a relative path resolves against user.dir. args[1] is an
	 * optional noJava flag and args[2] an optional iconToDisk flag, both true by default.
	 * Boolean.parseBoolean reads anything but "true", in any case, as false. toolPath is the
	 * folder holding aapt or aapt.exe.
	 */
	public Manifest parserAml(String toolPath, String... args) {
		
		if(DEBUG){
			Properties pro = System.getProperties();
			pro.entrySet();
		}
		
		if (args.length < 1) {
			throw new IllegalArgumentException("\nneed apk file\n");
		}

		// The path must not start with '.', so "./app.apk" and "../app.apk" are rejected before
		// any file check.
		String srcDir = args[0];
		if (srcDir.indexOf(".") == 0)
			throw new IllegalArgumentException("srcDir can not begin with'.'");
		boolean noJava = true;
		if (args.length > 1)// whether has java source code
		noJava = Boolean.parseBoolean(args[1]);

		boolean iconToDisk = true;
		if(args.length > 2)//whether write icon into disk
		iconToDisk = Boolean.parseBoolean(args[2]);

		FreeAmlParser freeAmlParser = new FreeAmlParser();

		try {
			String userDir = System.getProperty("user.dir");

			// getSrcDir throws IllegalArgumentException for an absent file or a directory; the
			// catch below takes it, so the call returns null.
			File apkFile = freeAmlParser.getSrcDir(userDir, srcDir);
			String osName = System.getProperty("os.name");
			Runtime rt = Runtime.getRuntime();
			
			Process proc = null;
			String exeCommand = null;
			// Any OS name without "linux", checked case-insensitively, takes the else branch and
			// runs aapt.exe.
			if (osName.toLowerCase().contains("linux")) {

				// An argument list keeps a tool or APK path with spaces as one argument.
				proc = rt.exec(new String[] { toolPath + File.separator + "aapt", "d", "badging",
						apkFile.getAbsolutePath() });
			} else {

				exeCommand = toolPath + File.separator + "aapt.exe d badging "
						+ apkFile.getAbsolutePath();

				String[] cmd = new String[6];
				if (osName.equals("Windows 95")) {
					cmd[0] = "command.com";
					cmd[1] = "/C";
				} else {
					cmd[0] = "cmd.exe";
					cmd[1] = "/C";
				}
				cmd[2] = "\"" + toolPath + File.separator + "aapt.exe" + "\"";
				cmd[3] = "d";
				cmd[4] = "badging";
				cmd[5] = "\"" + apkFile.getAbsolutePath() + "\"";

				System.out.println("执行：" + cmd[2] + " " + cmd[3] + " " + cmd[4] + " " + cmd[5]);

				proc = rt.exec(cmd[2] + " " + cmd[3] + " " + cmd[4] + " "
						+ cmd[5]);
				
			}

			// Each stream is drained on its own thread, so aapt cannot stall on a full pipe while
			// waitFor is waiting.
			StreamReader errorGobbler = new StreamReader(
					proc.getErrorStream(), "ERROR");

			StreamReader outputGobbler = new StreamReader(proc
					.getInputStream(), "OUTPUT");

			errorGobbler.start();
			outputGobbler.start();
		
			int exitVal = proc.waitFor();
			if(exitVal != 0){
				return null;
			}
			
			// getResult joins the OUTPUT reader, so the result holds all of aapt's output.
			return freeAmlParser.initParserResult(apkFile,outputGobbler.getResult(),noJava,iconToDisk);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Walks the '|'-separated pieces of the aapt output and fills a Manifest from the prefix each
	 * piece starts with; pieces with other prefixes are ignored. A later sdkVersion or
	 * maxSdkVersion piece overwrites an earlier one. A versionCode or SDK value that is not an
	 * integer throws NumberFormatException, which parserAml catches, so the result is null.
	 */
	private Manifest initParserResult(File apkFile,String result,  boolean noJava,  boolean iconToDisk){

		String[] resultList = result.split("\\|");
		Manifest manifest = new Manifest();
		manifest.setPathname(apkFile.getAbsolutePath());
		for (String line : resultList) {
			if (line.indexOf("package:") == 0) {
				manifest.setpName(getCommonValue(line, "name"));
				manifest.setvName(getCommonValue(line, "versionName"));
				manifest.setvCode(Integer.parseInt(getCommonValue(line, "versionCode")));
			} else if (line.indexOf("application:") == 0) {
				manifest.setIconName(getCommonValue(line, "icon"));
			} else if (line.indexOf("sdkVersion") == 0) {
				// sdkVersion:'8'
				manifest.setMinSdk(Integer.parseInt(getShortValue(line)));
			} else if (line.indexOf("maxSdkVersion") == 0) {
				// maxSdkVersion:'21'
				manifest.setMaxSdk(Integer.parseInt(getShortValue(line)));
			} else if (line.indexOf("supports-screens") == 0) {
				// supports-screens: 'small' 'normal' 'large' 'xlarge'
				if (line.contains("small")) {
					manifest.setSmallScreens(true);
				}
				if (line.contains("normal")) {
					manifest.setNormalScreens(true);
				}
				// The quotes keep a line that lists only 'xlarge' from also setting large screens;
				// "small" and "normal" are not contained in the other screen names.
				if (line.contains("'large'")) {
					manifest.setLargeScreens(true);
				}
				if (line.contains("xlarge")) {
					manifest.setxLargeScreens(true);
				}
			} else if (line.indexOf("supports-any-density") == 0) {
				manifest.setAnyDensity(Boolean.parseBoolean(getShortValue(line)));
			}else if (line.indexOf("uses-permission") == 0) {
				// uses-permission: name='x' [maxSdkVersion='18'], or the older uses-permission:'x'
				manifest.addPermission(line.contains("name='") ? getCommonValue(line, "name") : getMiddleValue(line,"uses-permission"));
			}
			
		}
		try {
			// iconName stays null when no application: line was seen; getResourceBytes then fails
			// and returns null, and no icon is set.
			byte[] iconBytes = getResourceBytes(apkFile, manifest.getIconName());
			manifest.setIconBytes(iconBytes);
			
			// No icon bytes (no icon in the APK) writes no file, so an existing <apk name>.png stays.
			if(iconToDisk && iconBytes != null){
				String apkName = apkFile.getName();
				// Example: /data/app.apk gives /data/app.png. A file name without '.' makes
				// substring throw; the outer catch prints it, and the manifest is still returned
				// without an icon path.
				String iconPath = apkFile.getParent() + File.separator + apkName.substring(0, apkName.lastIndexOf(".")) + ".png";
				
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(iconPath));
					bos.write(iconBytes);
					bos.flush();
					manifest.setIconPath(iconPath);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						bos.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return manifest;
	}
	
	/**
	 * Returns the text between the first attr=' and the next quote. Example: attr "versionName" on
	 * "package: name='a.b' versionCode='3' versionName='1.2'" gives 1.2. A closing quote must
	 * follow, or charAt throws StringIndexOutOfBoundsException.
	 */
	private String getCommonValue(String line, String attr) {
//		application-label:'活动中心'
//		application-icon-120:'res/drawable-ldpi/ic_launcher.png'

//		application-label:'uLike'
		attr = attr + "='";
		int index = line.indexOf(attr) + attr.length();
		int i = index;
		while (line.charAt(i) != '\'') {
			i++;
		}
		return line.substring(index, i);
	}

	/**
	 * Uses the same scan as getCommonValue, but the value follows attr:' rather than attr='.
	 */
	private String getMiddleValue(String line, String attr) {
		//uses-permission:'android.permission.INTERNET'
		attr = attr + ":'";
		int index = line.indexOf(attr) + attr.length();
		int i = index;
		while (line.charAt(i) != '\'') {
			i++;
		}
		return line.substring(index, i);
	}
	
	
	/**
	 * Returns the text inside the first pair of single quotes, so sdkVersion:'8' gives "8". A line
	 * without two quotes throws.
	 */
	private String getShortValue(String line) {
		// sdkVersion:'10'
		// sdkVersion:'8'

		int index = line.indexOf("'") + 1;
		int i = index;
		while (line.charAt(i) != '\'') {
			i++;
		}
		return line.substring(index, i);
	}

	/**
	 * Reads the named zip entry of the APK fully into memory. Any failure, such as a missing entry
	 * or a null name, is printed and gives null.
	 */
	private byte[] getResourceBytes(File pathname, String fileName) {

		InputStream is = null;
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(pathname);
			ZipEntry zipEntry = zipFile.getEntry(fileName);
			is = zipFile.getInputStream(zipEntry);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int count = 0;
			byte[] bytes = new byte[0x1320];
			// read returns -1 only at the end of the entry, and each pass copies just the count
			// bytes it read.
			while ((count = is.read(bytes, 0, bytes.length)) != -1) {

				bos.write(bytes, 0, count);
			}
			return bos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e2) {
			}
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (Exception e3) {
			}
		}
		return null;
	}

	/**
	 * A relative path is joined to userDir, so "apks/a.apk" with userDir /home/u becomes
	 * /home/u/apks/a.apk. The result must exist and be a regular file.
	 */
	private File getSrcDir(String userDir, String pathname) {

		File file = new File(pathname);
		if (!file.isAbsolute()) {
			file = new File(userDir + File.separator + file.getPath());
		}

		if (!file.exists()) {
			throw new IllegalArgumentException("src file: '" + file
					+ "' is not exists!");
		}

		if (!file.isFile()) {
			throw new IllegalArgumentException("src file: '" + file
					+ "' is not a apk file!");
		}

		return file;
	}
}
