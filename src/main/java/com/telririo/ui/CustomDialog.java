/*
 * Builds and shows a two-button alert on the given activity; the positive button opens the
 * wireless settings from that activity.
 */
package com.telririo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class CustomDialog {
	/**
	 * Tells that there is no network and offers the system's network settings.
	 */
	public static void showSetNetWorksDialog(final Activity activity) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle("网络不可用");
		ab.setMessage("当前没有可用的网络，是否进行设置？");
		ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		// A null listener means the button only dismisses the dialog.
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}
}
