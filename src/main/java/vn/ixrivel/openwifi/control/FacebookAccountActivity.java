/*
 * Signs the user in to Facebook through the SDK's Session API and, once a session is open, asks
 * ServerDelegate for the profile using the session's access token. Every session state change
 * reaches statusCallback, which re-runs updateViewFacebook, so login moves forward one step per
 * change until the session opens. The profile reply arrives in mhandler, which builds an
 * ObjectFacebook from its id and name, derives a small picture URL from the id and starts
 * OpenWifiActivity with it. The session is saved in onSaveInstanceState and restored from
 * mSavedInstanceState on recreation.
 */
package vn.ixrivel.openwifi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;
import vn.ixrivel.openwifi.model.object.ObjectFacebook;

public class FacebookAccountActivity extends Activity implements
		View.OnClickListener {
	EditText edFacebookId;
	EditText edPassword;

	LinearLayout lnLogin;

	Context mContext;

	ObjectFacebook mObjectFacebook;

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		activityFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_facebook_account);
		// Stored before loginToFacebook, which reads it to restore a saved session.
		mSavedInstanceState = savedInstanceState;

		initDB();
		
		initView();
		
		loginToFacebook();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login screen's result to the active session so that it can finish opening.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSession = Session.getActiveSession();
		// Pairs with the restoreSession call in loginToFacebook.
		Session.saveSession(mSession, outState);
	}

	void initDB(){
		mContext = this;
	}
	
	void initView() {
		edFacebookId = (EditText) findViewById(R.id.edFacebookId);
		edPassword = (EditText) findViewById(R.id.edPassword);

		lnLogin = (LinearLayout) findViewById(R.id.lnLogin);

	}

	void activityFinish() {
		finish();
		overridePendingTransition(R.drawable.activity_transaction_trans_right_in,
				R.drawable.activity_transaction_trans_right_out);
	}

	// Facebook Login Start
	Session mSession;
	String access_token;

	Bundle mSavedInstanceState;

	Session.StatusCallback statusCallback = new SessionStatusCallback();

	@SuppressWarnings("deprecation")
	private void loginToFacebook() {

		try {
			// start Facebook Login
			Session session = Session.getActiveSession();
			// Runs only when no session is active. A restored open session becomes the active one;
			// else openActiveSession opens one that reports to statusCallback.
			if (session == null) {
				if (mSavedInstanceState != null) {
					session = Session.restoreSession(this, null,
							statusCallback, mSavedInstanceState);
				}
				if (session == null) {
					session = new Session(this);
				}
				if (session.isOpened()) {
					Session.setActiveSession(session);
				} else {
					Session.openActiveSession(this, true, statusCallback);
				}
			}
			// Runs even when a session already existed, so an open session still triggers the
			// profile request.
			updateViewFacebook();
		} catch (Exception e) {
		}

	}

    Session.OpenRequest requestPermission() {
		Session.OpenRequest op = new Session.OpenRequest(this);
		op.setPermissions("");
		op.setCallback(statusCallback);
		// The result comes back through onActivityResult, which hands it to the session.
		op.setRequestCode(100);
		return op;
    }

	private void updateViewFacebook() {
		try {
			Session session = Session.getActiveSession();

			if (session.isOpened()) {
				// request the profile once a token is available
				if (access_token == null) {
					access_token = session.getAccessToken();
					ServerDelegate.getFacebookProfile(mhandler, access_token);

				}

			} else if (!session.isOpened() && !session.isClosed()) {
				// A created but unopened session is opened with the request from
				// requestPermission.
				session.openForPublish(requestPermission());
			} else {
				// A closed session is replaced by opening a new active session.
				Session.openActiveSession(this, true, statusCallback);
			}
		} catch (Exception e) {
		}
	}

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a JSONObject holding id and name; otherwise the exception is
			// swallowed and nothing starts.
			if (msg.arg1 == 0) {
				try {
					mObjectFacebook = new ObjectFacebook();
					JSONObject jsonObject = (JSONObject) msg.obj;
					mObjectFacebook.setFacebookId(jsonObject.getString("id"));
					mObjectFacebook.setName(jsonObject.getString("name"));
					mObjectFacebook.setSrcImage("http://graph.facebook.com/"+ mObjectFacebook.getFacebookId()+"/picture?type=small");
					Log.d("DevTag", "-------------------------mObjectFacebook Name: "+ mObjectFacebook.getName());
					Intent intent = new Intent(mContext, OpenWifiActivity.class);
					intent.putExtra(ConstCommon.KEY_FACEBOOK, mObjectFacebook);
					startActivity(intent);
					overridePendingTransition(R.drawable.activity_transaction_trans_left_in,
							R.drawable.activity_transaction_trans_left_out);
				} catch (Exception e) {
				}
			}
		}
	};

	class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state,
				Exception exception) {
			// Each state change, failures included, lets updateViewFacebook choose the next step.
			updateViewFacebook();

		}
	}

}
