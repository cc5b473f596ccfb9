package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.io.File;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

/**
 * A program (or vote item) row: status 1 subscribed (or voted), 0 not.
 */
public class ContactBean {
	private String id, type, title, desc, imgUrl;
	private int status;
	private Bitmap bitmap;
	private boolean isLoad = false;

	public ContactBean(String id, String title, String desc, String imgUrl, int status) {
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.status = status;
	}

	public ContactBean(String id, String type, String title, String desc, String imgUrl, int status) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.status = status;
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

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
