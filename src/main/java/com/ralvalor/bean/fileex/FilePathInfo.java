/*
 * A plain holder that pairs a folder path with the list of entries for it; both are null until
 * set.
 */
package com.ralvalor.bean.fileex;

import java.util.List;

/**
 * 当前浏览的文件夹: its path and the entries listed for it.
 */
public class FilePathInfo {

	private String path;

	private List<FileInfo> files;

	public FilePathInfo() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}
}
