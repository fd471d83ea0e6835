package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.utils.AppUtils;

import com.lornerex.service.LorneRexService;

/**
 * Activity with no UI. Where overlays are allowed it sends the start action to LorneRexService;
 * either way it closes at once.
 */
public class ShowIconActivity extends Activity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Intent intent = new Intent(ShowIconActivity.this, LorneRexService.class);
    intent.setAction("com.truiton.foregroundservice.action.startforeground");
    
    if (!AppUtils.canDrawOverlays(ShowIconActivity.this)) {
      finish();
      return;
    }
    startService(intent);
    
    finish();
  }
}
