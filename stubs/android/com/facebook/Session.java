// Stand-in for the Facebook SDK's login session (not served by a registry). Opening asks the host
// for a login screen (action LOGIN_ACTION) for result; a RESULT_OK carrying the extra
// EXTRA_ACCESS_TOKEN opens the session with that token, any other result closes it. Each change
// is told to the status callback.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Session {
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final int DEFAULT_REQUEST_CODE = 64206;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;
		int requestCode = DEFAULT_REQUEST_CODE;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(String... permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private StatusCallback callback;
	private int requestCode;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI) {
			session.openForPublish(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	/** Starts the login screen, unless the session is opening or open already. */
	public void openForPublish(OpenRequest request) {
		if (state == SessionState.OPENING || state == SessionState.OPENED) {
			return;
		}
		callback = request.callback;
		requestCode = request.requestCode;
		setState(SessionState.OPENING);
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION), requestCode);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || state != SessionState.OPENING) {
			return false;
		}
		accessToken = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		setState(resultCode == Activity.RESULT_OK && accessToken != null ? SessionState.OPENED : SessionState.CLOSED);
		return true;
	}

	private void setState(SessionState newState) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, null);
		}
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.isOpened()) {
			bundle.putString(EXTRA_ACCESS_TOKEN, session.accessToken);
		}
	}

	/** The open session saved in the bundle, or null when none was saved. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		String token = bundle.getString(EXTRA_ACCESS_TOKEN);
		if (token == null) {
			return null;
		}
		Session session = new Session(context);
		session.accessToken = token;
		session.state = SessionState.OPENED;
		session.callback = callback;
		return session;
	}
}
