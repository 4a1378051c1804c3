// Stand-in for the fluwx Flutter plugin's WeChat callback Activity (that plugin is not served):
// a plain Activity that closes itself once started.
package com.jarvan.fluwx.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class FluwxWXEntryActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
