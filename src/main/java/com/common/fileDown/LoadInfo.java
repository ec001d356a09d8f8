/*
 * Size and bytes done of a download; complete is writable only inside this package.
 */
package com.common.fileDown;

/**
 * 下载信息：文件大小和已完成的字节数
 */
public class LoadInfo {
	public int fileSize;
	int complete;

	public int getComplete() {
		return complete;
	}
}
