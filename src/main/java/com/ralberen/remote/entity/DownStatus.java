/*
 * Plain holder for three int counters (download, downloadfailure, downloaded), each 0 until set,
 * with no checks on their values or on how they relate.
 */
package com.ralberen.remote.entity;

public class DownStatus {

	private int download;
	private int downloadfailure;
	private int downloaded;
	
	public int getDownload() {
		return download;
	}
	public void setDownload(int download) {
		this.download = download;
	}
	public int getDownloaded() {
		return downloaded;
	}
	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
	public int getDownloadfailure() {
		return downloadfailure;
	}
	public void setDownloadfailure(int downloadfailure) {
		this.downloadfailure = downloadfailure;
	}
	
}
