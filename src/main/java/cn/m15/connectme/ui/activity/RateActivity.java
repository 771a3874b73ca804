/*
 * Rating screen opened from the rating notification: it explains the request using the app's name
 * and marks the app as rated as soon as it is created. Pressing Rate inflates a stub that holds
 * buttons to open the store listing or to dismiss.
 */
package cn.m15.connectme.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;

public class RateActivity extends BaseActivity
  implements View.OnClickListener
{
  private Button cancelButton;
  private Button dismissButton;
  private TextView infoText;
  private Button openStoreButton;
  private View promptView;
  private Button rateButton;
  private View rateDialogView;

  private void bindViews()
  {
    this.infoText = ((TextView)findViewById(R.id.rate_info));
    // The rate_message format receives the application name as its argument.
    String str = String.format(getResources().getString(R.string.rate_message), MyApplication.getAppName(this));
    this.infoText.setText(str);
    this.rateButton = ((Button)findViewById(R.id.rate));
    this.rateButton.setOnClickListener(this);
    this.cancelButton = ((Button)findViewById(R.id.cancel));
    this.cancelButton.setOnClickListener(this);
    this.promptView = findViewById(R.id.rate_prompt);
  }

  /**
   * Writes "hasRate", which MainActivity reads before posting rating notifications, so opening
   * this screen stops them even if the user cancels. commit writes synchronously.
   */
  private void markRated()
  {
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    localEditor.putBoolean("hasRate", true);
    localEditor.commit();
  }

  /**
   * Targets the store app's activity directly when its package is found. If the package is
   * missing, or starting the activity throws ActivityNotFoundException, it falls back to a plain
   * VIEW of the web listing.
   */
  private void openPlayStore()
  {
    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=cn.m15.connectme"));
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    String storePackage = null;
    try
    {
      PackageManager localPackageManager = getPackageManager();
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
      if (localPackageInfo != null)
        storePackage = "com.android.vending";
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    // open the Play Store app directly when it is installed
    if (storePackage != null)
      localIntent.setClassName(storePackage, "com.android.vending.AssetBrowserActivity");
    try
    {
      startActivity(localIntent);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=cn.m15.connectme")));
    }
  }

  @Override
  public void onBackPressed()
  {
    finish();
    super.onBackPressed();
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.rate:
      // A ViewStub can be inflated only once, so its buttons are wired on the first click and
      // reused after that; the prompt is hidden on every click.
      if (this.rateDialogView == null)
      {
        ViewStub localViewStub = (ViewStub)findViewById(R.id.rate_dialog_view);
        this.rateDialogView = localViewStub.inflate();
        this.openStoreButton = ((Button)this.rateDialogView.findViewById(R.id.openStore));
        this.openStoreButton.setOnClickListener(this);
        this.dismissButton = ((Button)this.rateDialogView.findViewById(R.id.dismiss));
        this.dismissButton.setOnClickListener(this);
      }
      this.promptView.setVisibility(View.GONE);
      break;
    case R.id.cancel:
    // Cancel and dismiss both leave through onBackPressed.
    case R.id.dismiss:
      onBackPressed();
      break;
    case R.id.openStore:
      openPlayStore();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.rate);
    bindViews();
    markRated();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Only the home (up) item finishes the screen before the superclass handles it.
    switch (paramMenuItem.getItemId())
    {
    default:
      return super.onOptionsItemSelected(paramMenuItem);
    case android.R.id.home:
    }
    finish();
    return super.onOptionsItemSelected(paramMenuItem);
  }
}
