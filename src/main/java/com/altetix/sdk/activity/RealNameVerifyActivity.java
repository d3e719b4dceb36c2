/*
 * Activity for submitting a real name and ID number for verification. initViews shows either the
 * form or the finished message, depending on the user's current state. Submitting checks both
 * fields locally and stops at the first failure, showing the validator's message in a
 * NoticeDialog. Otherwise it sends the fields with the access token. RealNameHandler hides the
 * loading view and then either marks the user verified and shows the finished state, or shows the
 * server's error in a toast.
 */
package com.altetix.sdk.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.RealNameValidator;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class RealNameVerifyActivity extends BaseActivity implements View.OnClickListener {

	private View formLayout;
	private View successView;
	private EditText nameInput;
	private EditText idInput;
	private Handler handler;

	@Override
	protected void initViews() {
		setTitleText(ResourceHelper.getStringId(this,"ngds_game_real_name"));
		setBackVisibility(View.GONE);
		setCloseVisibility(View.VISIBLE);
		handler = new RealNameHandler(this);
		successView = findViewById(ResourceHelper.getViewId(this,"tv_real_name_finish"));
		formLayout = findViewById(ResourceHelper.getViewId(this,"layout_real_name"));
		nameInput = findViewById(ResourceHelper.getViewId(this, "et_name"));
		idInput = findViewById(ResourceHelper.getViewId(this, "et_num"));
		findViewById(ResourceHelper.getViewId(this, "btn_submit")).setOnClickListener(this);
		// A user who is already verified sees only the finished view, and the form stays hidden.
		showVerifiedState(UserInfo.getInstance().isIdVerify());

	}

	private void submitVerification() {
		HashMap<String, String> params = new HashMap<>();
		// Inputs are trimmed before validation, so leading or trailing spaces neither fail the
		// checks nor reach the server.
		final String realName = nameInput.getText().toString().trim();
		try {
			RealNameValidator.validateChineseName(realName);
		} catch (Exception e) {
			// The exception message becomes the dialog title with no body, since NoticeDialog
			// hides empty content.
			NoticeDialog.show(getSupportFragmentManager(), e.getMessage(), null);
			return;
		}

		String idNumber = idInput.getText().toString().trim();

		try {
			RealNameValidator.verifyIdCard(idNumber);
		} catch (Exception e) {
			NoticeDialog.show(getSupportFragmentManager(), e.getMessage(), null);
			return;
		}

		params.put("real_name", realName);
		params.put("id_number", idNumber);

		// The token travels in the same params map as the two fields, under the key authorization.
		params.put("authorization", PrefsHelper.getString(this, "access_token"));
		initLoadingDialog();
		// The loading view stays up until RealNameHandler receives the reply and calls
		// hideLoading.
		showLoading();
		ApiCalls.verifyUserRealName(params, handler);
	}

	private static class RealNameHandler extends Handler {
		WeakReference<RealNameVerifyActivity> activityRef;

		public RealNameHandler(RealNameVerifyActivity activity) {
			this.activityRef = new WeakReference<RealNameVerifyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RealNameVerifyActivity activity = this.activityRef.get();
			if (activity != null) {
				handleResult(msg, activity);
			}
		}

		private void handleResult(Message msg, RealNameVerifyActivity activity) {
			// Only messages whose what equals 33 are handled here; any other message leaves the
			// loading view showing.
			if (msg.what == 33) {
				activity.hideLoading();
				if (msg.arg1 == 0) {
					activity.onVerifySuccess();
				} else {
					// For example, a reply whose meta.message is x shows 提交失败,x.
					JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
					// a failure without a meta object carries its message (or error) itself
					String errMsg = String.valueOf(msg.obj);
					if (jsonObject != null) {
						JSONObject metaObject = jsonObject.optJSONObject("meta");
						if (metaObject != null)
							errMsg = metaObject.optString("message");
					}
					Toast.makeText(activity, "提交失败," + errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	protected String getLayoutName() {
		return "ngds_activity_real_name_verify";
	}

	private void showVerifiedState(boolean verified) {
		if (verified) {
			successView.setVisibility(View.VISIBLE);
			formLayout.setVisibility(View.GONE);
		} else {
			successView.setVisibility(View.GONE);
			formLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getViewId(this, "btn_submit")) {
			submitVerification();
		}
	}

	private void onVerifySuccess() {
		// Updating the shared UserInfo first means a later visit to this screen opens in the
		// finished state.
		UserInfo.getInstance().setIdVerify(1);
		showVerifiedState(true);
		NoticeDialog.show(getSupportFragmentManager(),
				getString(ResourceHelper.getStringId(this,"ngds_real_name_success")), null);
	}
}
