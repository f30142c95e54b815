/*
 * Starts TuyaActivity and finishes itself at once, so it sets no layout and back navigation from
 * TuyaActivity does not return here.
 */
package com.telririo.android.handwrite_weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class TelriRio_scriptActivity extends Activity{
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        startActivity(new Intent(this, TuyaActivity.class));
        finish();
    }
}
