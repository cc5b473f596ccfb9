/*
 * Holds a video's thumbnail URL, description and play URL, and decodes the thumbnail in the
 * background through GetImageTask. isLoad blocks a second task while one is pending. The callback
 * decodes the downloaded file to the requested size. On success it clears isLoad and notifies the
 * listener; a file that decodes to null is deleted.
 */
package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.io.File;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

public class VideoBean {
	private String imgUrl, desc, playUrl;
	private Bitmap bitmap;
	private boolean isLoad = false;

	public VideoBean(String imgUrl, String desc, String playUrl) {
		this.imgUrl = imgUrl;
		this.desc = desc;
		this.playUrl = playUrl;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param path
	 *            图片地址
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param listener
	 *            监听
	 */
	public void loadImage(String path, final int width, final int height,
			final NotifyListener listener) {
		// A call made while isLoad is true starts nothing.
		if (!isLoad) {
			new GetImageTask(path, new LoadImgListener() {

				@Override
				public void onImgListener(String path) {
					// With a null path nothing is decoded and the listener is not called.
					if (path != null) {
						setBitmap(Util.decodeSampledBitmapFromResource(path,width, height));

						// isLoad is reset and the listener notified only when a bitmap was
						// decoded.
						if (getBitmap() == null) {
							File file = new File(path);
							if (file.exists())
								file.delete();
						} else {
							isLoad = false;
							if (listener != null)
								listener.onNotifyListener();
						}
					}

				}

			});
			isLoad = true;
		}

	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
