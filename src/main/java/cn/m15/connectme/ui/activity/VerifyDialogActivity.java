/*
 * Prompt asking the user to allow or reject a connecting client, shown over the lock screen and
 * turning the screen on. onResume reads the client IP from the intent, registers this instance in
 * ServerService.verifyDialogs under that IP, and starts a 30-second countdown, restarted when a
 * new intent carries a different show time. A button press cancels the countdown, records result
 * and finishes; allow also calls ConnectionEvents.onClientConnected.
 */
package cn.m15.connectme.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.m15.connectme.R;
import cn.m15.connectme.ServerService;
import cn.m15.connectme.utils.ConnectionEvents;
import cn.m15.connectme.utils.ServerUtils;

public class VerifyDialogActivity extends BaseActivity
  implements View.OnClickListener
{
  private CountDownTimer countdownTimer;
  TextView ipView;
  private TextView messageView;
  private long showTime;
  /**
   * 0 until a button is pressed, then 1 for allow or -1 for reject.
   */
  public int result = 0;

  @Override
  public void onClick(View paramView)
  {
    // The countdown is stopped before either button's action, so it cannot act after the choice.
    if (this.countdownTimer != null)
    {
      this.countdownTimer.cancel();
      this.countdownTimer = null;
    }
    switch (paramView.getId())
    {
    case R.id.btn_reject:
      this.result = -1;
      finish();
      break;
    case R.id.btn_allow:
      this.result = 1;
      ConnectionEvents.onClientConnected();
      finish();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Window localWindow = getWindow();
    // Together these flags let the dialog appear over the keyguard, dismiss it, wake the screen
    // and keep it on while visible.
    localWindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    localWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    localWindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    localWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.verifyphonedialog);
    Button allowButton = (Button)findViewById(R.id.btn_allow);
    Button rejectButton = (Button)findViewById(R.id.btn_reject);
    this.messageView = ((TextView)findViewById(R.id.dialog_message));
    this.ipView = ((TextView)findViewById(R.id.ip_info));
    allowButton.setOnClickListener(this);
    rejectButton.setOnClickListener(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    // Storing the new intent lets the onResume that follows read the latest IP and show time.
    setIntent(paramIntent);
    super.onNewIntent(paramIntent);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    String ip = getIntent().getExtras().getString("current_ip");
    if (ip != null)
    {
      if (ServerService.verifyDialogs != null)
        ServerService.verifyDialogs.put(ip, this);
      TextView localTextView = this.messageView;
      // An empty IP is replaced by a fallback string before it is put into the message.
      String shownIp = TextUtils.isEmpty(ip) ? getString(2131230775) : ip;
      String message = getString(2131230776, shownIp);
      localTextView.setText(message);
      // a new request restarts the countdown
      if ((this.showTime != getIntent().getLongExtra("show_new_activity", -1L)) && (this.countdownTimer != null))
      {
        this.countdownTimer.cancel();
        this.countdownTimer = null;
      }
      // The countdown is created only when none is running, so a resume with the same show time
      // leaves the current countdown alone.
      if (this.countdownTimer == null)
      {
        this.showTime = getIntent().getLongExtra("show_new_activity", -1L);
        this.countdownTimer = new VerifyCountDownTimer(this, 30000L, 1000L);
        this.countdownTimer.start();
      }
    }
    try
    {
      // A failure here is printed and swallowed, so onResume still finishes.
      ServerUtils.notifyUser();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
