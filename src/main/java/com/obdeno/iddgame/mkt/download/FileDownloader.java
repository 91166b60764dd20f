/*
 * Downloads one URL into one file, resuming from whatever length is already on disk. The
 * constructor asks the server for the total size up front. download() then streams the rest into
 * the file and reports the running total after each chunk. exit(), called from another thread,
 * stops the copy loop at its next check.
 */
package com.obdeno.iddgame.mkt.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：把 downloadUrl 下载到 fileSaveDir/fileName，接着文件里已下载的部分继续（Range 请求），
 * download() 阻塞到下完或 exit()，并报告累计下载的字节数。调用者都用一个线程，下载只用一个连接。
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private volatile boolean exit;

	/**
	 * The constructor throws unless the server answers 200 with a positive Content-Length, so a
	 * built downloader always has a fileSize above zero. That connection is closed as soon as the
	 * size is read.
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, String fileName, int threadNum)
			throws Exception {
		this.downloadUrl = downloadUrl;
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		this.saveFile = new File(fileSaveDir, fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() <= 0) {
				throw new IOException("unknown file size: HTTP " + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	/** 文件的总字节数 */
	public int getFileSize() {
		return fileSize;
	}

	/** 丢掉已下载的部分，从头下载 */
	public void clear() {
		saveFile.delete();
	}

	/**
	 * 下载到文件，每读到一段就以累计字节数回调 listener，下完时正好是 getFileSize()。
	 *
	 * @return 已下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		// The file's length is the resume point. For example, 300 bytes on disk for a 1000-byte
		// file sends bytes=300- and appends. A file longer than fileSize cannot be a prefix of the
		// download, so it is discarded.
		int downloaded = (int) saveFile.length();
		if (downloaded > fileSize) {
			saveFile.delete();
			downloaded = 0;
		}
		if (downloaded < fileSize) {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			try {
				if (downloaded > 0) {
					conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
				}
				int code = conn.getResponseCode();
				// A server that ignores Range answers 200 with the whole body. downloaded is
				// reset, so the file is overwritten rather than appended to.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					downloaded = 0;
				}
				InputStream in = conn.getInputStream();
				// Append only when resuming; for example, after a 206 for bytes=300- the new bytes
				// go after the existing 300.
				FileOutputStream out = new FileOutputStream(saveFile, downloaded > 0);
				try {
					byte[] buffer = new byte[8192];
					// exit is checked before each read, so a stop lands after at most one more 8
					// KB chunk has been written and reported.
					for (int n; !exit && (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						downloaded += n;
						listener.onDownloadSize(downloaded);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// A stream that ends short without exit is an error. A stopped download instead
			// returns its partial count and leaves the partial file for the next call to resume.
			if (!exit && downloaded != fileSize) {
				throw new IOException("download ended at " + downloaded + " of " + fileSize);
			}
		} else {
			// The file is already complete, so the full size is reported once with no request
			// made.
			listener.onDownloadSize(downloaded);
		}
		return downloaded;
	}

	/** 停止下载，已下载的部分留在文件里 */
	public void exit() {
		exit = true;
	}
}
