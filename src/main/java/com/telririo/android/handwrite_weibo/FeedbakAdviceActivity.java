/*
 * Collects feedback text, email and phone from a form and submits them on a background thread
 * through an IFeedback implementation, then reports the outcome to the UI thread through handler
 * messages. The commit listener copies the three fields into instance strings, rejects empty
 * content, checks connectivity and shows a progress dialog before starting the worker. The worker
 * sends message 1 when the status code is 200 and 0 otherwise. The handler then dismisses the
 * dialog, shows a toast and, on success only, closes the activity.
 */
package com.telririo.android.handwrite_weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.protocol.IFeedback;
import com.telririo.protocol.impl.Feedback;
import com.telririo.ui.CustomDialog;
import com.telririo.utils.CheckNetwork;

public class FeedbakAdviceActivity extends Activity {
	private TextView feedback_back;
	private EditText feedback_content;
	private EditText feedback_email;
	private EditText feedback_phone;
	private Button feedback_commit;

	private String scontent = "";
	private String semail = "";
	private String sphone = "";
	private ProgressDialog progressDialog = null;
	private CheckNetwork checkNetwork = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must run before setContentView, because Android rejects window feature requests once
		 // content has been set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_information_more);

		feedback_content = findViewById(R.id.feedback_information_edit);
		feedback_email = findViewById(R.id.feedback_information_email_et);
		feedback_phone = findViewById(R.id.feedback_information_phonenum_et);
		feedback_commit = findViewById(R.id.feedback_information_commit_btn);
		feedback_back = findViewById(R.id.feedback_information_back);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("努力加载中…");

		feedback_email.setText("");
		checkNetwork = new CheckNetwork(this);
		feedback_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scontent = feedback_content.getText().toString();
				semail = feedback_email.getText().toString();
				sphone = feedback_phone.getText().toString();
				// Only the exact empty string is rejected: whitespace-only content passes, and
				// email and phone are never checked.
				if ("".equals(scontent)) {
					DisplayToast("请提交有意义的信息啦:(");
				} else if (checkNetwork.online()) {
					progressDialog.show();
					// The network call runs off the UI thread and reads the scontent, semail and
					// sphone fields assigned just above.
					new Thread(new Runnable() {
						@Override
						public void run() {
							IFeedback feedback = new Feedback();
							// The content is sent with a fixed prefix prepended; email and phone
							// are sent as typed.
							int statusCode = feedback.feedback("来自【手札(手写微博)】:" + scontent,
									semail, sphone);
							if (200 == statusCode) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				} else {
					// When offline, nothing is submitted and no progress dialog is shown;
					// CustomDialog handles the prompt instead.
					CustomDialog.showSetNetWorksDialog(FeedbakAdviceActivity.this);
				}
			}
		});
		feedback_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbakAdviceActivity.this.finish();
			}
		});

	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(FeedbakAdviceActivity.this, str,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the dialog and toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				DisplayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 1:
				progressDialog.dismiss();
				DisplayToast("谢谢您宝贵的建议。您的支持，会帮助我们做出更好的产品，谢谢: )");
				// The activity finishes only on success, so after a failure the typed text stays
				// for a retry.
				FeedbakAdviceActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
