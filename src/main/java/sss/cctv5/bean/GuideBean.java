package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.io.File;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

/**
 * A schedule row. timeMillis is the start, time its HH:mm text; status 1 ended, 2 live, 3 no
 * reminder, 4 reminder set.
 */
public class GuideBean {
	private String id, title, type, summary, time, imgUrl, channel, url;
	private long timeMillis;
	private int status;
	private Bitmap bitmap;
	private boolean isLoad = false;

	public GuideBean(String id, String title, String type, String summary, long timeMillis, String time, String imgUrl, String channel, int status, String url) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.summary = summary;
		this.timeMillis = timeMillis;
		this.time = time;
		this.imgUrl = imgUrl;
		this.channel = channel;
		this.status = status;
		this.url = url;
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

	public String getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getTime() {
		return time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getChannel() {
		return channel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
