/*
 * Extracts chosen entries from a main zip archive, and optionally a patch archive, into an output
 * directory on a worker thread, and reports through a Handler. run() first counts the entries
 * whose names are in the asset set and sends one SET_MAX message with that count. It then extracts
 * those entries, main archive first, sending UPDATE_PROGRESS with a running total after each one,
 * and ends with one FINISH or ERROR message. Every message carries its kind in arg1. unzipEntry
 * writes a single entry after checking its target path.
 */
package com.netease.frxy;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelperThread implements Runnable {
	public static final int SET_MAX = 0;
	public static final int UPDATE_PROGRESS = 1;
	
	public static final int FINISH = 2;
	public static final int ERROR = 3;
	
	/**
	 * Entry names are matched exactly against ZipEntry.getName(). Entries of either archive that
	 * are missing from this set are neither counted nor extracted.
	 */
	private Set<String> m_asset_filelist;
	
	public static final int UNZIP_SUCCESS = 0;
	public static final int UNZIP_ERROR = 1;
	public static final int UNZIP_ERROR_SPACE_INSUFFICIENT = 2;
	// 'Obb.zip' file
	private String m_archive;
	private String m_patchArchive;
	private File m_outputDir;
	private Handler m_handler;
	/**
	 * When false, m_patchArchive is never opened, so it may be null.
	 */
	private boolean m_useObbPatch;
	
	public ZipHelperThread(Handler handler, String zipfile, File outputDir, String zipPatchFile, boolean use_patch,Set<String> res_path_list) {
		m_handler = handler;
		m_archive = zipfile;
		m_patchArchive = zipPatchFile;
		m_useObbPatch = use_patch;
		m_outputDir = outputDir;
		m_asset_filelist = res_path_list;
	}

	@Override
	public void run() {
		boolean errorOccured = false;
		ZipFile zip = null;
		ZipFile patchZip = null;
		try {
			Log.d("control", "ZipHelper.unzip() - File: " + m_archive);

			zip = new ZipFile(m_archive);
			if (m_useObbPatch) {
				Log.d("control", "ZipHelper.unzip() - PatchFile: " + m_patchArchive);
				patchZip = new ZipFile(m_patchArchive);
			}
			Enumeration<? extends ZipEntry> entries;

			// send set_max to handler to obb.zip
			int fileNum = 0;
			// This counting pass runs before any extraction so the receiver knows the total. For
			// example, 3 matching entries in the main archive and 2 in the patch give SET_MAX with
			// arg2 = 5, followed by progress values 1 through 5.
			entries = zip.entries();
			while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (m_asset_filelist.contains(entry.getName())){
						Log.d("control", "ZipHelper."+"res path name"+entry.getName());
						fileNum += 1;
					}
			}
			if (m_useObbPatch) {
				// send set_max to handler to obbPatch.zip
				entries = patchZip.entries();
				while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						if (m_asset_filelist.contains(entry.getName())){
							Log.d("control", "ZipHelper."+"res path name"+entry.getName());
							fileNum += 1;
						}
				}				
			}
			Message msg_inite = new Message();
			msg_inite.arg1 = SET_MAX;
			msg_inite.arg2 = fileNum;
			m_handler.sendMessage(msg_inite);
			Log.d("ziphelper",  "set max now"+msg_inite.arg2);
			// end
			
			int update_progress = 0;
			// unzip obb
			entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (m_asset_filelist.contains(entry.getName())){
						unzipEntry(zip, entry, m_outputDir);
						update_progress += 1;
						Message msg_update_progress = new Message();
						msg_update_progress.arg1 = UPDATE_PROGRESS;
						msg_update_progress.arg2 = update_progress;
						m_handler.sendMessage(msg_update_progress);
						Log.d("ziphelper",  "send update now obb -- "+msg_update_progress.arg2);
				}
			}
			// end
			
			if (m_useObbPatch) {
				// unzip obbPatch
				entries = patchZip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (m_asset_filelist.contains(entry.getName())){
						unzipEntry(patchZip, entry, m_outputDir);
						// The count continues from the main archive's total rather than
						// restarting, so with no error the last progress value equals the SET_MAX
						// count.
						update_progress += 1;
						Message msg_update_progress = new Message();
						msg_update_progress.arg1 = UPDATE_PROGRESS;
						msg_update_progress.arg2 = update_progress;
						m_handler.sendMessage(msg_update_progress);
						Log.d("ziphelper",  "send update now obbPatch -- "+msg_update_progress.arg2);
					}
				}
				// end
			}
			

		} catch (Exception ioe) {
			// Any exception, whether from opening either archive or from writing an entry, stops
			// the remaining extraction. Files already written stay on disk, and the handler
			// receives ERROR only after the archives are closed.
			Log.d("control", "ZipHelper.unzip() - Error extracting file "
					+ m_archive + ": " + ioe);
			errorOccured = true;
		} finally {
			// Close failures are ignored so that the final result message is still sent.
			try {
				if (zip != null) zip.close();
				if (patchZip != null) patchZip.close();
			} catch (IOException e) {
			}
		}
		Message msg = new Message();
		if (errorOccured){
			msg.arg1 = ERROR;
		}
		else{
			msg.arg1 = FINISH;
		}
		Log.d("ziphelper", "send result now"+msg.arg1);
		m_handler.sendMessage(msg);
	}

	private void unzipEntry(ZipFile zipfile, ZipEntry entry, File outputDir)
			throws IOException {
		// With outputDir /d, an entry named "../x" has absolute path /d/../x but canonical path
		// /x. That path does not start with the absolute one, so the entry is logged and skipped
		// without an exception, yet the caller still counts it as progress.
		File outputObb = new File(outputDir, entry.getName());
		// Skip entries whose path escapes via ".." or similar
		if (!outputObb.getCanonicalPath().startsWith(
				outputObb.getAbsolutePath())) {
			Log.e("control",
					"ZipHelper.unzipEntry() - canonical path check failed, abs: "
							+ outputObb.getAbsolutePath() + " v.s. canon: "
							+ outputObb.getCanonicalPath());
			return;
		} else {
			Log.d("control",
					"ZipHelper.unzipEntry() canonical path check passed, abs: "
							+ outputObb.getAbsolutePath() + " v.s. canon: "
							+ outputObb.getCanonicalPath());
		}
		// A directory entry only creates its directory. A file entry creates its parent first,
		// because an archive need not list directory entries ahead of the files inside them.
		if (entry.isDirectory()) {
			if (!outputObb.exists()) {
				outputObb.mkdirs();
			}
			return;
		} else {
			if (!outputObb.getParentFile().exists()) {
				outputObb.getParentFile().mkdirs();
			}
		}

		Log.d("control", "ZipHelper.unzipEntry() - Extracting: " + entry);
		BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream(entry));

		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputObb));
		// The copy loop reads 1024-byte chunks until read reports end of stream. The finally block
		// closes both streams even when a write fails, and closing the buffered output flushes the
		// last partial chunk.
		byte[] buff = new byte[1024];
		int length;
		try {
			while ((length = inputStream.read(buff)) > 0)
				outputStream.write(buff, 0, length);
		} finally {
			inputStream.close();
			outputStream.close();
		}
	}
}
