package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.io.File;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

/**
 * A bean that shows one picture, loaded asynchronously as in VideoBean.
 */
public class ImageBean {
	private Bitmap bitmap;
	private boolean isLoad = false;

	/**
	 * Loads the picture asynchronously, decoded to about width x height. A running load blocks
	 * another; every outcome clears that, and a successful decode notifies the listener.
	 */
	public void loadImage(String path, final int width, final int height,
			final NotifyListener listener) {
		if (!isLoad) {
			new GetImageTask(path, new LoadImgListener() {

				@Override
				public void onImgListener(String path) {
					isLoad = false;
					if (path != null) {
						setBitmap(Util.decodeSampledBitmapFromResource(path, width, height));
						if (getBitmap() == null) {
							// A file that cannot be decoded is deleted so it is not decoded again.
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} else if (listener != null) {
							listener.onNotifyListener();
						}
					}
				}

			});
			isLoad = true;
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
