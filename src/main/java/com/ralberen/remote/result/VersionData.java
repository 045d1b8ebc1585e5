/*
 * Holds update data for an app package, plus two helpers. isOutOfService reports whether a given
 * version code is out of service, based on the vMin/vMax range and versionCode. readBrand looks up
 * the device brand in didlist.
 */
package com.ralberen.remote.result;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VersionData {
	private String pkg;
	private String new_version;
	private String file_url;
	private String target_size;
	private String update_log;
	private boolean constraint;
	private boolean open;
	private int versionCode;


	private int vMin;
	private int vMax;

	private Map<String, String> didlist = new HashMap<>();


	/**
	 * Returns false only when both vMin and vMax are above 0 and the code lies in [vMin, vMax] or
	 * equals vd.versionCode. For example, with vMin 10 and vMax 20, 15 gives false and 25 gives
	 * true unless vd.versionCode is 25; with vMin 0 every code gives true.
	 */
	public static final boolean isOutOfService(int versionCode, VersionData vd) {
		if (vd.vMin > 0 && vd.vMax > 0) {
			// 开启了版本区间
			if (versionCode >= vd.vMin && versionCode <= vd.vMax) return false;
			if (versionCode == vd.versionCode) return false;
		}
		return true;
	}


	public final String readBrand() {
		try {
			final String brand = Build.BRAND;
			if (TextUtils.isEmpty(brand)) return  null;
			// The brand is lowercased with the default locale, so didlist keys must be lowercase
			// to match.
			String key = brand.toLowerCase();

			String roomId = didlist.get(key);
			if (TextUtils.isEmpty(roomId)) return null;
			return roomId;
		} catch (Exception e) {
			// Any failure, such as didlist having been set to null, ends in null, the same as a
			// missing or empty entry.
			e.printStackTrace();
		}
		return null;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getTarget_size() {
		return target_size;
	}

	public void setTarget_size(String target_size) {
		this.target_size = target_size;
	}

	public String getUpdate_log() {
		return update_log;
	}

	public void setUpdate_log(String update_log) {
		this.update_log = update_log;
	}

	public boolean isConstraint() {
		return constraint;
	}

	public void setConstraint(boolean constraint) {
		this.constraint = constraint;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Map<String, String> getDidlist() {
		return didlist;
	}

	public void setDidlist(Map<String, String> didlist) {
		this.didlist = didlist;
	}

	public int getvMin() {
		return vMin;
	}

	public void setvMin(int vMin) {
		this.vMin = vMin;
	}

	public int getvMax() {
		return vMax;
	}

	public void setvMax(int vMax) {
		this.vMax = vMax;
	}
}
