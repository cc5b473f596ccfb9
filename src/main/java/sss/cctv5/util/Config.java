package sss.cctv5.util;

import android.os.Environment;

/**
 * Paths on external storage and the server setting.
 */
public class Config {
	/** The app's folder on external storage. */
	public static final String PATH = Environment.getExternalStorageDirectory() + "/cctv5/";
	/** Downloaded images. */
	public static final String PATHIMG = PATH + "img/";
	/** Recordings go into its parent folder, PATH. */
	public static final String PATHAUDIO = PATH + "audio/";

	/**
	 * The backend base URL, from system property cctv5.server (default http://127.0.0.1:8080/),
	 * always ending with '/'. Read on each call, so a test can point it at its own server.
	 */
	public static String getServer() {
		String server = System.getProperty("cctv5.server", "http://127.0.0.1:8080/");
		return server.endsWith("/") ? server : server + "/";
	}
}
