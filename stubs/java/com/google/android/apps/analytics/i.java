/*
 * Keeps tracked page views in a list while an account is set; none are ever sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Analytics page-view tracker (its servers can't be had). Page views
 * tracked while a session runs are kept in {@link #pageViews} instead of being dispatched.
 */
public class i {
   private static final i tracker = new i();
   /** Page views tracked in this process, oldest first. */
   public final List<String> pageViews = Collections.synchronizedList(new ArrayList<String>());
   private boolean debug;
   private String account;

   /** The tracker. */
   public static i a() {
      return tracker;
   }

   /** Debug logging on or off. */
   public void a(boolean debug) {
      this.debug = debug;
   }

   /** Starts a session for the account; views would be dispatched every period seconds. */
   public void a(String account, int period, Context context) {
      // period and context are ignored here.
      this.account = account;
   }

   /** Tracks a page view. */
   public void a(String page) {
      if(this.account != null) {
         this.pageViews.add(page);
         if(this.debug) {
            Log.d("Tracker", this.account + " " + page);
         }
      }
   }

   /** Stops the session. */
   public void d() {
      this.account = null;
   }
}
