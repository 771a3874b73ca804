/*
 * Opening screen of the guide: hides the title bar before setting the layout and passes
 * start-button taps to a GuideStartClickListener built with this activity.
 */
package cn.m15.connectme.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import cn.m15.connectme.R;

public class GuideMainActivity extends BaseActivity {
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_main);
		startButton = (Button) findViewById(R.id.start);
		startButton.setOnClickListener(new GuideStartClickListener(this));
	}
}
