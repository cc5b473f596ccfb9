/*
 * Resolves an image URL to a local file path on a background thread and hands that path, or null,
 * to a LoadImgListener. The file name is the URL-encoded URL under Config.PATHIMG, so each URL
 * maps to one cached file. A file already on disk is reused if it passes Util.isBitmapNull;
 * otherwise the image is downloaded only when mayDownload allows it. The task starts itself in the
 * constructor.
 */
package sss.cctv5.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

/**
 * 获取图片的异步加载器
 */
public class GetImageTask extends AsyncTask<Void, Object, String> {
	private String url=null;
	private LoadImgListener loadImgListener=null;
	/**
	 * 
	 * @param url 图片路径
	 * @param loadImgListener 当图片加载在需要显示的适配器
	 */
	public GetImageTask(String url ,final LoadImgListener loadImgListener) {
		Log.e("加载图片\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5", "URL="+url);
		this.url = url;
		this.loadImgListener=loadImgListener;
		// Starts at once on the shared thread pool, so several images load in parallel.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		String path = null;
		// A null or empty URL skips all work and yields null.
		if (url != null && !"".equals(url)) {
			try {
				String filePath = Config.PATHIMG + URLEncoder.encode(url, "UTF-8");
				File file = new File(filePath);
				if (file.exists()) {
					// A cached file failing the bitmap check gives null; it is not deleted or
					// fetched again here.
					if (Util.isBitmapNull(filePath)) {
						filePath = null;
					}
					path = filePath;
				} else {
					// Without permission from mayDownload nothing is downloaded and null is
					// returned.
					if (mayDownload()) {
						Log.e("%%%%%%%%%%%%%%%%%%%加载新图%%%%%%%%%%%", "@@@");
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						HttpClient client = Util.getHttpClient();
						HttpGet get = new HttpGet(url);

						HttpResponse response = client.execute(get);
						InputStream is = response.getEntity().getContent();
						OutputStream out = new FileOutputStream(file);
						int b;
						// Copies one byte at a time until read returns -1 at end of stream.
						while ((b = is.read()) > -1) {
							out.write(b);
						}
						out.close();
						is.close();
						// A download failing the bitmap check stays on disk, so later calls take
						// the cached-file branch.
						if (!Util.isBitmapNull(filePath)) {
							path = filePath;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	private boolean mayDownload() {
		//判断是否是只在WiFi环境下才能加载图片的程序设置
		boolean allowed = true;
		// Without a context from Sing no download is allowed.
		Context context=Sing.getInstans().getContext();
		if(context == null){
			allowed = false;
		}else if (Util.getBooleanPreference(context, "noImg", true)) {
			allowed = Util.isWifi(context);
		}
		return allowed;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// With no listener the result is simply dropped.
		if(loadImgListener!=null){
			loadImgListener.onImgListener(result);
			super.onPostExecute(result);
		}
		
	}
}
