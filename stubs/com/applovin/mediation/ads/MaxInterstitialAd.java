// Stand-in for AppLovin's MAX SDK (an ad service the registry doesn't serve): loads an ad when the device is
// online and shows it as a plain Dialog over the given activity.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd
{
	private final String adUnitId;
	private final Activity activity;
	private MaxAdListener listener;
	private MaxAd loadedAd;
	
	public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity)
	{
		this.adUnitId = adUnitId;
		this.activity = activity;
	}
	
	public void setListener(MaxAdListener listener) { this.listener = listener; }
	
	/** Answers later on the main thread. */
	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			// This only fails when no network is active, while the real MAX SDK can also fail
			// while online, for example when there is no fill.
			NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
			if(network == null || !network.isConnected())
			{
				listener.onAdLoadFailed(adUnitId, new MaxError(-1009, "No network connection", "no active network"));
				return;
			}
			loadedAd = new MaxAd(adUnitId);
			listener.onAdLoaded(loadedAd);
		});
	}
	
	public boolean isReady() { return loadedAd != null; }
	
	public void showAd()
	{
		MaxAd ad = loadedAd;
		loadedAd = null;
		if(activity.isFinishing() || activity.isDestroyed())
		{
			listener.onAdDisplayFailed(ad, new MaxError(-23, "Activity is finishing or destroyed", null));
			return;
		}
		// The real SDK shows a full-screen ad activity, not a Dialog.
		Dialog dialog = new Dialog(activity);
		TextView view = new TextView(activity);
		view.setText("Interstitial ad: " + adUnitId);
		view.setOnClickListener(clicked -> listener.onAdClicked(ad));
		dialog.setContentView(view);
		dialog.setOnDismissListener(dismissed -> listener.onAdHidden(ad));
		dialog.show();
		listener.onAdDisplayed(ad);
	}
}
