/*
 * Holds what was read from one APK's aapt badging report, plus the icon bytes and the place the
 * icon was written. It renders these as an XML-like report or as a one-line summary. Values arrive
 * through setters and addPermission, and nothing here checks them.
 */
package com.free.apkparser;

import java.util.ArrayList;
import java.util.List;

public class Manifest {

	private String pName;
	private String vName;
	private String iconName;
	/**
	 * Set only after the icon file has been written.
	 */
	private String iconPath;
	/**
	 * Raw bytes of the icon entry from the APK, or null when it could not be read.
	 */
	private byte[] iconBytes;
	/**
	 * Stays 0 until a package: line sets it.
	 */
	private int vCode;
	/**
	 * -1 marks an SDK level that the report never gave; only sdkVersion and maxSdkVersion lines
	 * replace these values.
	 */
	private int minSdk = -1;
	private int maxSdk = -1;
	private boolean smallScreens;
	private boolean normalScreens;
	private boolean largeScreens;
	private boolean xLargeScreens;
	private boolean anyDensity;
	private String pathname;
	
	/**
	 * Permissions in the order they were added; duplicates are kept.
	 */
	private List<String> usePermissionList = new ArrayList<String>();

	
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getvName() {
		return vName;
	}
	public void setvName(String vName) {
		this.vName = vName;
	}
	public String getIconName() {
		return iconName;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public int getvCode() {
		return vCode;
	}
	public void setvCode(int vCode) {
		this.vCode = vCode;
	}
	public int getMinSdk() {
		return minSdk;
	}
	public void setMinSdk(int minSdk) {
		this.minSdk = minSdk;
	}
	public int getMaxSdk() {
		return maxSdk;
	}
	public void setMaxSdk(int maxSdk) {
		this.maxSdk = maxSdk;
	}
	public boolean isSmallScreens() {
		return smallScreens;
	}
	public void setSmallScreens(boolean smallScreens) {
		this.smallScreens = smallScreens;
	}
	public boolean isNormalScreens() {
		return normalScreens;
	}
	public void setNormalScreens(boolean normalScreens) {
		this.normalScreens = normalScreens;
	}
	public boolean isLargeScreens() {
		return largeScreens;
	}
	public void setLargeScreens(boolean largeScreens) {
		this.largeScreens = largeScreens;
	}
	
	public boolean isxLargeScreens() {
		return xLargeScreens;
	}
	public void setxLargeScreens(boolean xLargeScreens) {
		this.xLargeScreens = xLargeScreens;
	}
	public boolean isAnyDensity() {
		return anyDensity;
	}
	public void setAnyDensity(boolean anyDensity) {
		this.anyDensity = anyDensity;
	}
	
	public void addPermission(String permission){
		this.usePermissionList.add(permission);
	}
	
	public String getPathname() {
		return pathname;
	}
	public void setPathname(String pathname) {
		this.pathname = pathname;
	}
	public byte[] getIconBytes() {
		return iconBytes;
	}
	
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public void setIconBytes(byte[] iconBytes) {
		this.iconBytes = iconBytes;
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(":xml\n");
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<manifest>\n");
		
		sb.append("<base>\n");
		sb.append("\t<pname value=\"" + pName + "\"/>\n");
		sb.append("\t<vname value=\"" + vName + "\"/>\n");
		sb.append("\t<vcode value=\"" + vCode + "\"/>\n");
		sb.append("</base>\n");
		
		sb.append("<sdk>\n");
		sb.append("\t<minsdk value=\"" + minSdk + "\"/>\n");
		sb.append("\t<maxsdk value=\"" + maxSdk + "\"/>\n");
		sb.append("</sdk>\n");
		
		sb.append("<resolution>\n");
		sb.append("\t<smallScreens value=\"" + smallScreens + "\"/>\n");
		sb.append("\t<normalScreens value=\"" + normalScreens + "\"/>\n");
		sb.append("\t<largeScreens value=\"" + largeScreens + "\"/>\n");
		sb.append("\t<anyDensity value=\"" + anyDensity + "\"/>\n");
		sb.append("</resolution>\n");

		sb.append("<permission>\n");
		for (String s : usePermissionList) {
			sb.append("\t<item value=\"" + s + "\"/>\n");
		}
		sb.append("</permission>\n");
		
		sb.append("<pathname value=\"" + pathname + "\"/>\n");
		sb.append("<iconPath value=\"" + iconPath + "\"/>\n");
		// Gives 0 when no icon bytes were set.
		sb.append("<iconBytesSize value=\"" + (iconBytes == null ? 0 : iconBytes.length) + "\"/>\n");
		
		sb.append("</manifest>\n");
		sb.append(":xml\n");
		return sb.toString();
	}
	
	/**
	 * Example: package a.b, version 1.2 and code 3 give "a.b|1.2|3" followed by a newline.
	 */
	public String simpleToString() {
		return pName + "|" + vName + "|" + vCode +"\n";
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this Manifest's permissions.
	 */
	public List<String> getUsePermissionList() {
		return usePermissionList;
	}
}
