package sss.cctv5.util;

import java.io.File;

import sss.cctv5.interfaces.FileListener;

/**
 * Deletes the files under a folder when asked, then reports the size in bytes of what is left.
 */
public class FileThread extends Thread {
	private File root;
	private boolean delete;
	private FileListener listener;

	/**
	 * @param path
	 *            文件夹路径
	 * @param delete
	 *            是否删除其中的文件
	 * @param listener
	 *            大小回调(字节)
	 */
	public FileThread(String path, boolean delete, FileListener listener) {
		this.root = new File(path);
		this.delete = delete;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (delete) {
			delete(root);
		}
		if (listener != null) {
			listener.onFileSizeListener(size(root));
		}
	}

	/** Deletes everything under dir; dir itself stays. */
	private void delete(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delete(file);
			}
			file.delete();
		}
	}

	private long size(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File f : files) {
			size += size(f);
		}
		return size;
	}
}
