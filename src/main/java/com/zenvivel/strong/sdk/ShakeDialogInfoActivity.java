/*
 * Shows the shake_info_dialog layout and closes itself when the dismiss_dialog view is tapped. No
 * result is set, so a caller that used startActivityForResult gets RESULT_CANCELED.
 */
package com.zenvivel.strong.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvivel.hgame.sdk.R;

public class ShakeDialogInfoActivity extends Activity {

	private TextView button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_info_dialog);
		button = (TextView)findViewById(R.id.dismiss_dialog);
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
