/*
 * Holds a title, content text and image path for a large picture, and decodes that picture into a
 * bitmap in the background. loadImage starts at most one GetImageTask while isLoad is set. Its
 * callback decodes the downloaded file to the requested size and falls back to the failed_img
 * drawable when there is no file or decoding returns nothing. It then clears isLoad and notifies
 * the listener.
 */
package sss.cctv5.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;

import sss.cctv5.R;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

public class BigImgBean {
	private String path, title, content;
	private Bitmap bitmap;
	private Context context;
	private boolean isLoad = false;

	public BigImgBean(Context context, String title, String path,
			String content) {
		this.title = title;
		this.path = path;
		this.content = content;
		this.context = context;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param res
	 *            资源
	 * @param path
	 *            图片地址
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param listener
	 *            监听
	 */
	public void loadImage(final Resources res, String path, final int width,
			final int height, final NotifyListener listener) {
		// isLoad makes calls during a running load do nothing, so one row does not start several
		// downloads.
		if (!isLoad) {
			new GetImageTask(path, new LoadImgListener() {

				@Override
				public void onImgListener(String path) {
					if (path == null) {
						// With no downloaded file, the failed_img drawable is scaled to width by
						// height with ThumbnailUtils.
						setBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(res, R.drawable.failed_img), width, height));// 对图片进行压缩
						
					} else {
						setBitmap(Util.decodeBigImgBitmapFromResource(path, width, height));
					}
					// Decoding returned no bitmap, so the unscaled failed_img drawable is used and
					// the undecodable file is deleted.
					if (getBitmap() == null) {
						setBitmap(BitmapFactory.decodeResource(res,
								R.drawable.failed_img));
						File file = new File(path);
						if (file.exists())
							file.delete();
					}
					// Cleared on every outcome, so a later loadImage call can start a new task.
					isLoad = false;
					if (listener != null)
						listener.onNotifyListener();
				}

			});
			// Set right after the task is created, so the guard above holds until the callback
			// resets it.
			isLoad = true;
		}

	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
