/*
 * Home screen that shows the address a browser on the same network can use to reach the phone's
 * server, and lets the user switch between joining Wi‑Fi and running a hotspot. onCreate binds the
 * views, builds a banner list for promoted apps that are not installed, and shows a progress
 * dialog with a 30-second countdown. onResume starts or binds ServerService, registers the network
 * receiver, refreshes the views and resumes the shared server; onPause undoes the same steps.
 * refreshViews picks one of three layouts from the Wi‑Fi and hotspot state and from whether the
 * text server is authorized. Quitting, by a second back press or from the menu, sends the service
 * a stop request and may post a rating notification.
 */
package cn.m15.connectme.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m15.connectme.DeviceState;
import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;
import cn.m15.connectme.ServerService;
import cn.m15.connectme.ServiceBinder;
import cn.m15.connectme.utils.FileUtils;
import cn.m15.connectme.utils.PackageUtils;
import cn.m15.connectme.utils.ToastUtils;
import cn.m15.connectme.utils.WifiApHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import unnamed.AppHandlers;
import unnamed.ConnectionListener;
import unnamed.HotspotManager;
import unnamed.JsonUtil;
import unnamed.KeyValueHolder;
import unnamed.ServerManager;
import unnamed.StatUtils;

public class MainActivity extends BaseActivity
  implements View.OnClickListener, ConnectionListener
{
  /**
   * Shared server handle, read for its port and running flag; while it is null, updateStatusView
   * always shows the not-connected layout.
   */
  public static unnamed.AppHandlers server = null;
  /**
   * Static trackers built with the package-added and package-removed broadcast actions, shared
   * across the process rather than owned by one activity instance.
   */
  public static unnamed.PackageTracker installState = new unnamed.PackageTracker(Intent.ACTION_PACKAGE_ADDED);
  public static unnamed.PackageTracker uninstallTracker = new unnamed.PackageTracker(Intent.ACTION_PACKAGE_REMOVED);
  /**
   * The bound ServerService, set and cleared by MainServiceConnection.
   */
  public static ServerService service = null;
  /**
   * Banner rotation timer; startBannerTimer replaces it on each onResume and onPause cancels it,
   * so at most one runs at a time.
   */
  private Timer bannerTimer;
  ImageView bannerImage;
  /**
   * Index into banners of the banner in view; onClick checks it against the list size before
   * opening its link.
   */
  int bannerIndex;
  ArrayList<unnamed.KeyValueHolder> banners;
  /**
   * Countdown for the current connect attempt; the radio handlers cancel it before starting a new
   * one, and onDestroy cancels it.
   */
  CountDownTimer connectTimer = null;
  private TextView guideView;
  private TextView addressView;
  private ImageView hotspotIcon;
  private TextView infoView;
  ServiceBinder binder;
  /**
   * Time of the last back press in ms; starting at 0 makes the first press always show the quit
   * hint.
   */
  private long lastBackTime = 0L;
  private RadioGroup modeGroup;
  /**
   * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
   * unregistering a receiver that is not registered throws.
   */
  private BroadcastReceiver networkReceiver = new MainNetworkReceiver(this);
  private TextView passwordView;
  /**
   * Non-null only while a progress dialog is up; showProgress and dismissProgress rely on this so
   * that only one dialog exists.
   */
  ProgressDialog progressDialog;
  private ServiceConnection serviceConnection = new MainServiceConnection(this);
  private TextView ssidView;
  /**
   * Set on the first showSuccessDialog call, so this activity instance offers the dialog at most
   * once.
   */
  private boolean successDialogShown;
  private TextView stopView;
  private RadioButton hotspotRadio;
  private RadioButton wifiRadio;
  private TextView warningView;
  private ImageView wifiIcon;

  /**
   * Must run after setContentView. Registers this activity as the click listener for the banner,
   * guide, stop and both radio views, and onClick then dispatches on the view id.
   */
  private void bindViews()
  {
    this.bannerImage = ((ImageView)findViewById(R.id.gomo_container));
    this.bannerImage.setOnClickListener(this);
    this.guideView = ((TextView)findViewById(R.id.ins));
    this.guideView.setOnClickListener(this);
    this.ssidView = ((TextView)findViewById(R.id.hotspot_info));
    this.passwordView = ((TextView)findViewById(R.id.hotspot_password));
    this.infoView = ((TextView)findViewById(R.id.connect_address));
    this.addressView = ((TextView)findViewById(R.id.text_addr));
    this.warningView = ((TextView)findViewById(R.id.warning));
    this.stopView = ((TextView)findViewById(R.id.hotspot_stop));
    this.stopView.setOnClickListener(this);
    this.wifiIcon = ((ImageView)findViewById(R.id.wifi_icon));
    this.hotspotIcon = ((ImageView)findViewById(R.id.hotspot_icon));
    this.modeGroup = ((RadioGroup)findViewById(R.id.radioGroup));
    this.wifiRadio = ((RadioButton)findViewById(R.id.choose_wifi));
    this.wifiRadio.setOnClickListener(this);
    this.hotspotRadio = ((RadioButton)findViewById(R.id.choose_hotpot));
    this.hotspotRadio.setOnClickListener(this);
  }

  private boolean hasRated()
  {
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hasRate", false);
  }

  /**
   * Returns true when the package manager knows the package, including one uninstalled with its
   * data kept (GET_UNINSTALLED_PACKAGES). A null or empty name returns false without any lookup.
   */
  private boolean isAppInstalled(String packageName)
  {
    boolean installed = false;
    if ((packageName != null) && (!"".equals(packageName)))
    {
      try
      {
        getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        installed = true;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        // not installed
      }
    }
    return installed;
  }

  /**
   * Rebuilds the list with one entry per promoted app that is not installed: number holds the
   * drawable and text holds the store link. If every app is installed the list is empty, so
   * onCreate sets no image and startBannerTimer schedules nothing.
   */
  private void loadBanners()
  {
    this.banners = new ArrayList();
    if (!isAppInstalled("com.gau.go.launcherex"))
    {
      KeyValueHolder banner = new KeyValueHolder();
      banner.number = R.drawable.gomo;
      banner.text = "market://details?id=com.gau.go.launcherex&referrer=utm_source%3Dconnectme%26utm_medium%3DHyperlink%26utm_campaign%3Dconnectme";
      this.banners.add(banner);
    }
    if (!isAppInstalled("com.gto.zero.zboost"))
    {
      KeyValueHolder banner = new KeyValueHolder();
      banner.number = R.drawable.go_web_home_ad_banner2_new;
      banner.text = "https://play.google.com/store/apps/details?id=com.gto.zero.zboost&referrer=utm_source%3DBanner%26utm_medium%3DHyperlink%26utm_campaign%3DConnectme";
      this.banners.add(banner);
    }
    if (!isAppInstalled("com.jb.gosms"))
    {
      KeyValueHolder banner = new KeyValueHolder();
      banner.number = R.drawable.gosms;
      banner.text = "market://details?id=com.jb.gosms&referrer=utm_source%3Dconnectme%26utm_medium%3DHyperlink%26utm_campaign%3Dtraffic";
      this.banners.add(banner);
    }
  }

  final void openGuide()
  {
    startActivity(new Intent(this, GuideMainActivity.class));
  }

  /**
   * Lets code running off the UI thread, such as a Timer task, post the banner rotation to the
   * thread where views may be changed.
   */
  final void refreshOnUiThread()
  {
    runOnUiThread(new BannerRotateTask(this));
  }

  private void showLinkView()
  {
    AppHandlers localAppHandlers = server;
    unnamed.HotspotManager localHotspotManager = HotspotManager.getInstance(this);
    int port = localAppHandlers.port;
    String ssid = localHotspotManager.getSsid();
    String ipAddress = localHotspotManager.getLocalIpAddress();
    String address = "http://" + ipAddress + ":" + port;
    DeviceState.getInstance().linkAddress = ipAddress;
    DeviceState.getInstance().linkPort = port;
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.guideView.getLayoutParams();
    // A bottom margin of 0 keeps the guide line close to the address block; showNotConnectedView
    // instead reuses the top margin as the bottom margin.
    localLayoutParams.setMargins(localLayoutParams.leftMargin, localLayoutParams.topMargin, localLayoutParams.rightMargin, 0);
    this.guideView.setLayoutParams(localLayoutParams);
    this.guideView.setText(getString(R.string.home_guide_title));
    Drawable[] drawables = this.guideView.getCompoundDrawables();
    // Compound drawables come as left, top, right, bottom, so index 2 is the right one. The arrow
    // is added only when that slot is empty, because showHotspotView clears it.
    if ((drawables.length >= 3) && (drawables[2] == null))
      this.guideView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_grey, 0);
    if (!this.guideView.isShown())
      this.guideView.setVisibility(View.VISIBLE);
    this.ssidView.setText(ssid);
    if (!this.ssidView.isShown())
      this.ssidView.setVisibility(View.VISIBLE);
    if (!this.passwordView.isShown())
      this.passwordView.setVisibility(View.VISIBLE);
    if (this.stopView.isShown())
      this.stopView.setVisibility(View.GONE);
    if (!this.infoView.isShown())
      this.infoView.setVisibility(View.VISIBLE);
    this.addressView.setText(address);
    this.addressView.setTypeface(Typeface.DEFAULT_BOLD);
    this.addressView.setTextSize(0, getResources().getDimension(R.dimen.main_font_22sp));
    if (!this.addressView.isShown())
      this.addressView.setVisibility(View.VISIBLE);
    // The conflict warning is filled in only on a connected Wi‑Fi network; otherwise the text is
    // cleared, but the view is still made visible.
    if ((WifiApHelper.isNetworkConnected(this)) && (WifiApHelper.isWifiConnected(this)))
    {
      String conflictInfo = String.format(getString(R.string.main_wifi_conflict_info), "http://web.service.example");
      this.warningView.setText(conflictInfo + getString(R.string.main_wifi_conflict_info1));
    }
    else
    {
      this.warningView.setText("");
    }
    if (!this.warningView.isShown())
      this.warningView.setVisibility(View.VISIBLE);
  }

  final void showModeDialog()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    // The chosen item goes to MainDialogClickListener; the cancel button has a null listener, so
    // it only closes the dialog.
    localBuilder.setTitle(2131230733).setItems(R.array.mode_choice_items, new MainDialogClickListener(this)).setNegativeButton(R.string.dialog_cancel, null);
    AlertDialog localAlertDialog = localBuilder.create();
    localAlertDialog.show();
    localAlertDialog.setCanceledOnTouchOutside(true);
  }

  /**
   * Layout when there is no server, or neither Wi‑Fi nor the hotspot is up: only the guide line
   * with its arrow stays, and every other status view is hidden.
   */
  private void showNotConnectedView()
  {
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.guideView.getLayoutParams();
    localLayoutParams.setMargins(localLayoutParams.leftMargin, localLayoutParams.topMargin, localLayoutParams.rightMargin, localLayoutParams.topMargin);
    this.guideView.setLayoutParams(localLayoutParams);
    this.guideView.setText(getString(R.string.home_hotspot_not_open));
    Drawable[] arrayOfDrawable = this.guideView.getCompoundDrawables();
    if ((arrayOfDrawable.length >= 3) && (arrayOfDrawable[2] == null))
      this.guideView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_grey, 0);
    if (!this.guideView.isShown())
      this.guideView.setVisibility(View.VISIBLE);
    this.ssidView.setVisibility(View.GONE);
    this.passwordView.setVisibility(View.GONE);
    this.infoView.setVisibility(View.GONE);
    this.stopView.setVisibility(View.GONE);
    this.addressView.setVisibility(View.GONE);
    this.warningView.setVisibility(View.GONE);
  }

  /**
   * Creates and shows a non-cancelable spinner only when none is up. A call made while one is
   * showing does nothing, even with a different message.
   */
  private void showProgress(int messageId)
  {
    if (this.progressDialog == null)
    {
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.progressDialog.setMessage(getResources().getString(messageId));
      this.progressDialog.setIndeterminate(false);
      this.progressDialog.setCancelable(false);
      this.progressDialog.setCanceledOnTouchOutside(false);
      this.progressDialog.setOnDismissListener(new MainDismissListener(this));
      this.progressDialog.show();
    }
  }

  /**
   * Layout once the text server is authorized. The guide line loses its arrow, the application's
   * current address is shown in regular 20sp text, a close button appears, and the SSID, password,
   * info and warning views are hidden.
   */
  private void showHotspotView()
  {
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.guideView.getLayoutParams();
    localLayoutParams.setMargins(localLayoutParams.leftMargin, localLayoutParams.topMargin, localLayoutParams.rightMargin, 0);
    this.guideView.setLayoutParams(localLayoutParams);
    this.guideView.setText(R.string.current_address_is_as_follow);
    this.guideView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    if (!this.guideView.isShown())
    {
      this.guideView.setVisibility(View.VISIBLE);
    }
    if (this.ssidView.isShown())
      this.ssidView.setVisibility(View.GONE);
    if (this.passwordView.isShown())
      this.passwordView.setVisibility(View.GONE);
    if (this.infoView.isShown())
      this.infoView.setVisibility(View.GONE);
    this.stopView.setText(R.string.str_close);
    if (!this.stopView.isShown())
      this.stopView.setVisibility(View.VISIBLE);
    this.addressView.setText(MyApplication.instance.address);
    this.addressView.setTypeface(Typeface.DEFAULT);
    this.addressView.setTextSize(0, getResources().getDimension(R.dimen.main_font_20sp));
    if (!this.addressView.isShown())
      this.addressView.setVisibility(View.VISIBLE);
    if (this.warningView.isShown())
      this.warningView.setVisibility(View.GONE);
  }

  /**
   * Sends ServerService an intent with type 2, where onResume sends type 1. The rating
   * notification is posted only with an account present, with "hasRate" not yet set (RateActivity
   * sets it) and with an authorized text server.
   */
  private void stopServiceAndRate()
  {
    Intent serviceIntent = new Intent(this, ServerService.class);
    serviceIntent.putExtra("type", 2);
    startService(serviceIntent);
    Intent rateIntent = new Intent(this, RateActivity.class);
    ServerManager.getInstance();
    if ((PackageUtils.hasGoogleAccount(this)) && (!hasRated()) && (ServerManager.textServer != null) && (ServerManager.textServer.authorized))
      showNotification(this, rateIntent, R.string.rate, R.string.rate_content);
  }

  private void startBannerTimer()
  {
    // Cancels any earlier timer first, so repeated onResume calls never stack rotations.
    if (this.bannerTimer != null)
    {
      this.bannerTimer.cancel();
      this.bannerTimer = null;
    }
    if ((this.banners != null) && (this.banners.size() > 0))
    {
      // rotate the banner every ten seconds
      this.bannerTimer = new Timer("banner");
      this.bannerTimer.schedule(new MainTimerTask(this), 10000L, 10000L);
    }
  }

  private void startConnectTimer()
  {
    // 30000 ms in total with a tick every 1000 ms, which gives up to 30 ticks before it finishes.
    this.connectTimer = new MainCountdownTimer(this, 30000L, 1000L);
    this.connectTimer.start();
  }

  private void stopBannerTimer()
  {
    if (this.bannerTimer != null)
    {
      this.bannerTimer.cancel();
      this.bannerTimer = null;
    }
  }

  /**
   * Clearing the field lets the next showProgress create a new dialog.
   */
  final void dismissProgress()
  {
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  final void openWifiPicker()
  {
    Intent localIntent = new Intent();
    localIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
    startActivity(localIntent);
  }

  static void showMessage(MainActivity activity, int messageId)
  {
    ToastUtils.showShort(activity.getString(messageId));
  }

  /**
   * Called once the countdown ends or a network is up: the progress is closed, and with no network
   * at all the user is asked to choose Wi‑Fi or the hotspot.
   */
  final void refreshNetworkInfo()
  {
    dismissProgress();
    if ((!WifiApHelper.isWifiConnected(this)) && (!WifiApHelper.isWifiApEnabled(this)))
      showModeDialog();
  }

  /**
   * Lets multicast packets in while on a network, so that browsers on it can find the phone.
   */
  final void startDiscovery()
  {
    // The lock belongs to the HotspotManager singleton. Acquiring it only when it is not held
    // keeps repeated calls to a single hold.
    WifiManager.MulticastLock localMulticastLock = HotspotManager.getInstance(this).multicastLock;
    if (!localMulticastLock.isHeld())
      localMulticastLock.acquire();
  }

  /**
   * Radio state first, then the status layout; both read the live Wi‑Fi and hotspot state.
   */
  final void refreshViews()
  {
    updateModeRadio();
    updateStatusView();
  }

  /**
   * Shows the dialog on the first call for this instance, and only when "connect_successed" is not
   * yet true in the "GoWeb" preferences, which onConnectSuccess writes.
   */
  final void showSuccessDialog()
  {
    if (!this.successDialogShown)
    {
      this.successDialogShown = true;
      SharedPreferences localSharedPreferences = getSharedPreferences("GoWeb", MODE_PRIVATE);
      if (!localSharedPreferences.getBoolean("connect_successed", false))
      {
        AlertDialog localAlertDialog = new AlertDialog.Builder(this).setMessage(R.string.success_message).setPositiveButton(R.string.rate_5_stars, new MainClickListener(this)).setNegativeButton(R.string.dialog_cancel, new DismissDialogListener(this)).create();
        localAlertDialog.setCanceledOnTouchOutside(false);
        localAlertDialog.show();
      }
    }
  }

  /**
   * The hotspot takes priority: if both the hotspot and Wi‑Fi report enabled, the hotspot radio is
   * checked. With neither enabled, the group is cleared and both icons hidden.
   */
  private void updateModeRadio()
  {
    if (WifiApHelper.isWifiApEnabled(this))
    {
      this.hotspotRadio.setChecked(true);
      this.hotspotIcon.setVisibility(View.VISIBLE);
      this.wifiIcon.setVisibility(View.INVISIBLE);
    }
    else if (WifiApHelper.isWifiEnabled(this))
    {
      this.wifiRadio.setChecked(true);
      this.hotspotIcon.setVisibility(View.INVISIBLE);
      this.wifiIcon.setVisibility(View.VISIBLE);
    }
    else
    {
      this.modeGroup.clearCheck();
      this.wifiIcon.setVisibility(View.INVISIBLE);
      this.hotspotIcon.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Decision order: no server means not connected; with neither Wi‑Fi connected nor the hotspot
   * on, not connected; with an authorized text server, the hotspot layout; otherwise the link
   * layout.
   */
  private void updateStatusView()
  {
    if (server != null)
      if ((!WifiApHelper.isWifiConnected(this)) && (!WifiApHelper.isWifiApEnabled(this)))
        showNotConnectedView();
      else if ((ServerManager.textServer != null) && (ServerManager.textServer.authorized))
        showHotspotView();
      else
        showLinkView();
    else
      showNotConnectedView();
  }

  @Override
  public void onConnectSuccess()
  {
    // Persists the success flag before refreshing, so showSuccessDialog skips the dialog from then
    // on.
    SharedPreferences localSharedPreferences = getSharedPreferences("GoWeb", MODE_PRIVATE);
    localSharedPreferences.edit().putBoolean("connect_successed", true).apply();
    refreshViews();
  }

  @Override
  public void onConnectionChanged()
  {
    // After the refresh, the server gets the application's current address, if a server exists.
    refreshViews();
    if (server != null)
    {
      AppHandlers localAppHandlers = server;
      localAppHandlers.setAddress(MyApplication.getInstance().address);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // Any open progress dialog is dismissed on every back press, even one that only shows the
    // hint.
    dismissProgress();
    // a second press within two seconds quits
    if (System.currentTimeMillis() - this.lastBackTime > 2000L)
    {
      ToastUtils.showShort(getString(R.string.press_back_again_to_quit));
      this.lastBackTime = System.currentTimeMillis();
    }
    else
    {
      stopServiceAndRate();
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.gomo_container:
      // Guards the index against the list size, which also covers an empty list.
      if ((this.banners != null) && (this.banners.size() > this.bannerIndex))
      {
        KeyValueHolder banner = this.banners.get(this.bannerIndex);
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(banner.text)));
      }
      break;
    case R.id.choose_wifi:
      // Acts only when Wi‑Fi is not already connected: shows progress, restarts the countdown,
      // clears authorization and reports the click, then asks HotspotManager to reset Wi‑Fi in the
      // background.
      if (!WifiApHelper.isWifiConnected(this))
      {
        showProgress(2131230783);
        if (this.connectTimer != null)
        {
          this.connectTimer.cancel();
          this.connectTimer = null;
        }
        if (ServerManager.textServer != null)
          ServerManager.textServer.authorized = false;
        StatUtils.report("", "con_wifi_cli", "", "");
        startConnectTimer();
        HotspotManager.getInstance(this).resetWifiAsync();
      }
      break;
    case R.id.choose_hotpot:
      // Same sequence for the hotspot, run only when it is not already on, ending with an
      // asynchronous hotspot start.
      if (!WifiApHelper.isWifiApEnabled(this))
      {
        showProgress(2131230783);
        if (this.connectTimer != null)
        {
          this.connectTimer.cancel();
          this.connectTimer = null;
        }
        if (ServerManager.textServer != null)
          ServerManager.textServer.authorized = false;
        StatUtils.report("", "con_hots_cli", "", "");
        startConnectTimer();
        HotspotManager.getInstance(this).startHotspotAsync();
      }
      break;
    case R.id.ins:
      openGuide();
      break;
    case R.id.hotspot_stop:
      // Only with an authorized text server: a close_socket event is sent as JSON, the server
      // address is reset, and authorization is cleared after the message is sent.
      if ((ServerManager.textServer != null) && (ServerManager.textServer.authorized))
      {
        HashMap localHashMap = new HashMap();
        localHashMap.put("event", "close_socket");
        ServerManager.getInstance().sendText(JsonUtil.toJson(localHashMap));
        if (server != null)
        {
          AppHandlers localAppHandlers = server;
          localAppHandlers.setAddress(MyApplication.getInstance().address);
        }
        ServerManager.textServer.authorized = false;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Order matters: views must be bound before the banner image is set, and the progress dialog and
   * countdown start before the service is bound in onResume.
   */
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.main);
    bindViews();
    loadBanners();
    if ((this.banners != null) && (this.banners.size() > 0))
      this.bannerImage.setImageResource(this.banners.get(0).number);
    showProgress(R.string.connecting_now);
    startConnectTimer();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.main, paramMenu);
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  protected void onDestroy()
  {
    // On teardown the hotspot is stopped, the stats agent is told the process is ending, the cache
    // directory is deleted, and the dialog and countdown are closed.
    super.onDestroy();
    if (HotspotManager.getInstance(this) != null)
    {
      Log.d("wifi", "close");
      HotspotManager.getInstance(this).stopHotspot();
    }
    unnamed.StatsAgent.onKillProcess();
    FileUtils.deleteRecursively(getCacheDir());
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
    if (this.connectTimer != null)
    {
      this.connectTimer.cancel();
      this.connectTimer = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // true marks the item as handled; only unknown ids defer to the superclass result.
    boolean bool = true;
    switch (paramMenuItem.getItemId())
    {
    case R.id.action_invite:
      startActivity(new Intent(this, InviteActivity.class));
      break;
    case R.id.action_signin:
    {
      SharedPreferences localSharedPreferences = getSharedPreferences("GoWeb", MODE_PRIVATE);
      // A non-empty user_id alone opens the account center; onPrepareOptionsMenu needs both
      // user_id and the token before it shows the sign-out icon.
      String userId = localSharedPreferences.getString("user_id", "");
      if ((userId != null) && (userId.length() > 0))
      {
        Intent intent = new Intent(this, AccountCenterActivity.class);
        startActivity(intent);
        break;
      }
      StatUtils.report("", "con_sign_cli", "", "");
      startActivity(new Intent(this, WebViewActivity.class));
      break;
    }
    case R.id.action_history:
      startActivity(new Intent(this, HistoryActivity.class));
      break;
    case R.id.action_setting:
      startActivity(new Intent(this, SettingActivity.class));
      break;
    case R.id.action_feedback:
    {
      // With an account present, the feedback web page opens; otherwise an email chooser with a
      // fixed recipient and subject is shown.
      if (PackageUtils.hasGoogleAccount(this))
      {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://community.example/feedback"));
        startActivity(intent);
        break;
      }
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/html");
      intent.putExtra("android.intent.extra.EMAIL", new String[] { "feedback@mail.example" });
      intent.putExtra("android.intent.extra.SUBJECT", "ConnectMe feedback");
      startActivity(Intent.createChooser(intent, "Send Email"));
      break;
    }
    case R.id.action_guide:
      openGuide();
      break;
    case R.id.action_about:
      startActivity(new Intent(this, AboutActivity.class));
      break;
    case R.id.action_quit:
      // Quits through the same service stop and rating check as a double back press.
      stopServiceAndRate();
      finish();
      break;
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;
    }
    return bool;
  }

  @Override
  protected void onPause()
  {
    // Stops the banner timer, pauses the server, unregisters the receiver and unbinds the service,
    // the counterparts of the steps in onResume.
    super.onPause();
    stopBannerTimer();
    if ((server != null) && (server.isRunning()))
      server.setRunning(false);
    unregisterReceiver(this.networkReceiver);
    unbindService(this.serviceConnection);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // The icon is chosen again each time the menu is prepared; onResume invalidates the panel menu
    // so this runs again after sign-in or sign-out.
    SharedPreferences localSharedPreferences = getSharedPreferences("GoWeb", MODE_PRIVATE);
    String userId = localSharedPreferences.getString("user_id", "");
    String token = localSharedPreferences.getString("connectme_token", "");
    MenuItem localMenuItem = paramMenu.findItem(R.id.action_signin);
    if ((userId != null) && (token != null) && (userId.length() > 0) && (token.length() > 0))
      localMenuItem.setIcon(R.drawable.abs__ic_sign_out);
    else
      localMenuItem.setIcon(R.drawable.abs__ic_sign_in);
    return super.onPrepareOptionsMenu(paramMenu);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    startBannerTimer();
    Intent localIntent = new Intent(this, ServerService.class);
    // If the service has not been started yet, it is started with type 1 before binding; otherwise
    // it is only bound.
    if (MyApplication.instance.serviceStarted)
    {
      bindService(localIntent, this.serviceConnection, BIND_AUTO_CREATE);
    }
    else
    {
      localIntent.putExtra("type", 1);
      startService(localIntent);
      bindService(localIntent, this.serviceConnection, BIND_AUTO_CREATE);
    }
    getWindow().invalidatePanelMenu(Window.FEATURE_ACTION_BAR);
    // The same receiver is registered for two filters; the single unregisterReceiver call in
    // onPause removes both.
    registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    registerReceiver(this.networkReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
    refreshViews();
    // The server is resumed only after the views are refreshed, and only if it exists and is
    // paused.
    if ((server != null) && (!server.isRunning()))
      server.setRunning(true);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
