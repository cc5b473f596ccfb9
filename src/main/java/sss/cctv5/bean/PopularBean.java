package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.io.File;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

/**
 * A match row (hot matches carry a play time too).
 */
public class PopularBean {
	private String id, title, summary, playtime, imgUrl;
	private Bitmap bitmap;
	private boolean isLoad = false;

	public PopularBean(String id, String title, String summary, String playtime, String imgUrl) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.playtime = playtime;
		this.imgUrl = imgUrl;
	}

	public PopularBean(String id, String title, String summary, String imgUrl) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.imgUrl = imgUrl;
	}

	/**
	 * 异步加载图片, decoded to about width x height. A running load blocks another; only a
	 * successful decode clears that and notifies the listener, as in VideoBean.
	 */
	public void loadImage(String path, final int width, final int height,
			final NotifyListener listener) {
		if (!isLoad) {
			new GetImageTask(path, new LoadImgListener() {

				@Override
				public void onImgListener(String path) {
					if (path != null) {
						setBitmap(Util.decodeSampledBitmapFromResource(path, width, height));
						if (getBitmap() == null) {
							// A file that cannot be decoded is deleted so it is not decoded again.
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

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
