/*
 * Hands each application lifecycle step to SdkInitializer. initCore runs with the base context in
 * attachBaseContext, before onCreate. onCreate first calls a DexBridge hook, then performCreate
 * runs the platform onCreate followed by SdkInitializer.init. Configuration changes and
 * termination are forwarded after the superclass call.
 */
package com.sf.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import app.sdk.SdkInitializer;

public class SFApplication extends Application {

  public static void performCreate(SFApplication application) {
    application.callSuperOnCreate();
    SdkInitializer.init(application);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    SdkInitializer.initCore(base);
  }

  @Override
  public void onCreate() {
    // SafeDK hook runs before the application is initialized
    Logger.d("SafeDK|SafeDK: App> Lcom/sf/sdk/app/SFApplication;->onCreate()V");
    DexBridge.appClassOnCreateBefore(this);
    performCreate(this);
  }

  /**
   * Lets the static performCreate reach super.onCreate, which a static method cannot call
   * directly.
   */
  private void callSuperOnCreate() {
    super.onCreate();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    SdkInitializer.onConfigurationChanged(newConfig);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    SdkInitializer.shutdown(this);
  }
}
