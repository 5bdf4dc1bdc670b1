/*
 * Shows one button that displays an interstitial ad. On creation it registers itself as the
 * foreground activity, starts the shared AppLovin SDK, then initializes the interstitial adapter,
 * so code run during that initialization that reads the foreground activity finds this one.
 */
package com.sysafen.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonApplovinMediation;
import com.sysafen.thirdparty.interstitial.InterstitialApplovinMediation;

public class MainActivity extends Activity
{
	InterstitialApplovinMediation interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Enhance.setForegroundActivity(this);
		interstitial = new InterstitialApplovinMediation();
		CommonApplovinMediation.getInstance().initializeSdk(this);
		interstitial.initializeSdk();
		
		Button button = new Button(this);
		button.setText("Show interstitial");
		button.setOnClickListener(view -> interstitial.showInterstitialAd());
		setContentView(button);
	}
}
