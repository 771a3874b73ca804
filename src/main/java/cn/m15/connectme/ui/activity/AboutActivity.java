/*
 * Shows the about screen, filling versionView with the app's version name formatted through the
 * activity_about_version_text string resource.
 */
package cn.m15.connectme.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;

/**
* @ClassName: AboutActivity
* @Description: 关于界面
*/
public class AboutActivity extends BaseActivity {

    /**
     * 版本
     */
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find versionView.
        this.setContentView(R.layout.activity_about);

        // 版本号
        versionView = (TextView) this.findViewById(R.id.versionView);

        // 得到版本格式
        String versionFormat = this.getResources().getString(
                R.string.activity_about_version_text);

        // MyApplication.getVersionName(this):版本号
        String versionText = String.format(versionFormat,
                MyApplication.getVersionName(this));
        versionView.setText(versionText);
    }
}
