// Stand-in for Baidu Frontia (com.baidu.frontia.Frontia): the entry point of the sign-in stand-in.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

/**
 * init must come first; getAuthorization then gives the one sign-in service.
 */
public class Frontia {
	private static FrontiaAuthorization authorization;

	/** Keeps nothing of the key: the stand-in signs in one local account. */
	public static boolean init(Context context, String apiKey) {
		if (authorization == null) {
			authorization = new FrontiaAuthorization();
		}
		return true;
	}

	/** The sign-in service, or null before init. */
	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}
}
