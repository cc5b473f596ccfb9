// Stand-in for Baidu Frontia's FrontiaAuthorization: signs in one local account, which a test may set.
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.FrontiaUser.FrontiaUserDetail;

/**
 * No sign-in service is reached: authorize answers with the local account, on the main thread
 * after the call returns, as the real sign-in page would.
 */
public class FrontiaAuthorization {
	public enum MediaType {
		BAIDU
	}

	private static FrontiaUserDetail account = new FrontiaUserDetail("1", "本机用户",
			FrontiaUserDetail.SEX.MAN, "");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean authorized;

	/** Sets the account that the next sign-ins answer with. */
	public static void setAccount(FrontiaUserDetail user) {
		account = user;
	}

	public void authorize(Activity activity, String mediaType,
			final FrontiaAuthorizationListener.AuthorizationListener listener) {
		authorized = true;
		final FrontiaUserDetail user = account;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(user);
			}
		});
	}

	/** Answers the signed-in account's details, or a failure when none is signed in. */
	public void getUserInfo(String mediaType, final FrontiaAuthorizationListener.UserInfoListener listener) {
		final FrontiaUserDetail user = authorized ? account : null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onFailure(-1, "not signed in");
				} else {
					listener.onSuccess(user);
				}
			}
		});
	}

	/** Forgets the sign-in. */
	public boolean clearAuthorizationInfo(String mediaType) {
		authorized = false;
		return true;
	}
}
