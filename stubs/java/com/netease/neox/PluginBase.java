/*
 * Stand-in for the NeoX engine's plug-in base class (the engine is native and not here). The
 * engine's Java host creates its plug-ins and hands them the game activity's lifecycle; this
 * class only gives them the shape the engine expects.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class PluginBase {
  public abstract String getName();

  public abstract void onCreate(Activity activity, Bundle bundle);

  public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  public abstract void onBackPressed(Activity activity);

  public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

  public abstract void onNewIntent(Activity activity, Intent intent);

  public abstract void onPause(Activity activity);

  public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  public abstract void onResume(Activity activity);

  public abstract void onRestart(Activity activity);

  public abstract void onSaveInstanceState(Activity activity, Bundle outState);

  public abstract void onStop(Activity activity);

  public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
