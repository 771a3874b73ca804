/*
 * Shows the signed-in account's avatar and user name, and starts logout when the button is
 * pressed. A progress dialog is shown while LogoutTask runs.
 */
package cn.m15.connectme.ui.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.connectme.R;

import java.io.File;

/**
 * 
* @ClassName: AccountCenterActivity
* @Description: 账号中心
*
 */
public class AccountCenterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 退出登录按钮
	 */
	private Button logoutButton;

	ProgressDialog progressDialog;
	
    /**
     * 显示 吐司
     */
    final void showAccountToast() {

        // Posts the toast work to the UI thread, so this can be called from a background thread.
        runOnUiThread(new AccountToastRunnable(this));
        
    }

	@Override
	public void onClick(View v) {
		// A new dialog is created on every click and kept in a package-visible field rather than a
		// local variable.
		progressDialog= ProgressDialog
				.show(this, null, this.getString(R.string.common_logout));
		
		//调用
		new LogoutTask(this).execute();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_account_center);
		
		File sdcardDir =Environment.getExternalStorageDirectory();
		File avatarFile = new File(sdcardDir,"/connectme/avatar/avatar.png");
		// The avatar is read from connectme/avatar/avatar.png on external storage; without that
		// file the layout's default image stays.
		if(avatarFile.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
			ImageView avatorView = (ImageView)this.findViewById(R.id.avatorView);
			avatorView.setImageBitmap(bitmap);
		}
		
		//设置用户名称
		SharedPreferences settings= getSharedPreferences("GoWeb",MODE_PRIVATE);
		String userName= settings.getString("user_name", "");
		
		// An empty or missing user_name in the GoWeb preferences leaves nameView's layout text
		// unchanged.
		if(userName.length()>0){
			TextView nameView= (TextView) findViewById(R.id.nameView);
			nameView.setText(userName);
		}
		
		this.logoutButton = (Button) this.findViewById(R.id.logoutButton);
		this.logoutButton.setOnClickListener(this);
	}
}
