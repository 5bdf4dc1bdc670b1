/*
 * Singleton that starts the AppLovin SDK for all ad-type adapters and passes its one init callback
 * on to listeners registered with addAdTypeSdkInitListener. A listener added after the callback
 * has fired waits for a later initializeSdk call. It also logs ad impressions, maps the consent
 * stored with AppLovin to DataConsent.Status through the foreground activity, and supplies
 * ReloadAdScheduler, a main-thread retry timer with exponential backoff.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.enhance.core.DataConsent;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdk.SdkInitializationListener;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;

import java.util.ArrayList;
import java.util.List;

public class CommonApplovinMediation
{
	private static final CommonApplovinMediation instance = new CommonApplovinMediation();
	
	/**
	 * Holds only pending listeners; the list is emptied on each init callback.
	 */
	private final List<SdkInitializationListener> adTypeSdkInitListeners = new ArrayList<>();
	/**
	 * Set synchronously in initializeSdk, so isConfigured turns true before the SDK reports that
	 * it is initialized.
	 */
	private AppLovinSdk applovinSdk;
	
	public static CommonApplovinMediation getInstance() { return instance; }
	
	public void addAdTypeSdkInitListener(SdkInitializationListener listener) { adTypeSdkInitListeners.add(listener); }
	
	/** Each listener added before the SDK reports it is initialized hears that once. */
	public void initializeSdk(Activity activity)
	{
		applovinSdk = AppLovinSdk.getInstance(activity);
		applovinSdk.initializeSdk(configuration ->
		{
			// Copying before clearing means a listener that registers another one during its
			// callback does not change the list being iterated; the new listener waits for the
			// next initialization.
			List<SdkInitializationListener> listeners = new ArrayList<>(adTypeSdkInitListeners);
			adTypeSdkInitListeners.clear();
			for(SdkInitializationListener listener : listeners) listener.onSdkInitialized(configuration);
		});
	}
	
	public boolean isConfigured() { return applovinSdk != null; }
	
	public AppLovinSdk getApplovinSdk() { return applovinSdk; }
	
	public void logAdImpressionEvent(MaxAd ad, String adType)
	{
		Log.i(InterstitialAdSdk.TAG, "Ad impression [adType: " + adType + ", adUnitId: " + ad.getAdUnitId() + ", network: " + ad.getNetworkName() + "]");
	}
	
	public DataConsent.Status getDataConsentStatus()
	{
		Activity activity = Enhance.getForegroundActivity();
		// Unknown when no consent was ever stored, whatever hasUserConsent would give.
		if(!AppLovinPrivacySettings.isUserConsentSet(activity)) return DataConsent.Status.Unknown;
		return AppLovinPrivacySettings.hasUserConsent(activity) ? DataConsent.Status.OptedIn : DataConsent.Status.OptedOut;
	}
	
	/** Retries on the main thread, up to maxReloads attempts since the last reset. */
	public static class ReloadAdScheduler
	{
		public interface ReloadAdSchedulerListener
		{
			void onReloadAd();
			void onMaxReloadAttemptsReached();
		}
		
		/**
		 * Bound to the main looper, so onReloadAd always runs on the main thread, whichever thread
		 * schedules it.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private int maxReloads;
		private long startReloadDelay;
		private long reloadDelay;
		private int nextDelayMultiplier;
		private ReloadAdSchedulerListener listener;
		private int attempts;
		
		public void scheduleNextAttempt()
		{
			// Once attempts reaches maxReloads, each further call reports the cap again and
			// schedules nothing until reset; a maxReloads of zero reports the cap on the first
			// call.
			if(attempts >= maxReloads)
			{
				listener.onMaxReloadAttemptsReached();
				return;
			}
			// The first attempt waits startReloadDelay; attempt n after it waits reloadDelay times
			// multiplier to the power n-1. For example, reloadDelay 2000 and multiplier 2 give
			// 2000, 4000 and 8000 ms for the second to fourth attempts.
			long delay = attempts == 0 ? startReloadDelay : reloadDelay * (long) Math.pow(nextDelayMultiplier, attempts - 1);
			attempts++;
			// reset does not cancel a retry already posted, so that retry still fires.
			handler.postDelayed(() -> listener.onReloadAd(), delay);
		}
		
		/**
		 * The next scheduleNextAttempt waits startReloadDelay again.
		 */
		public void reset() { attempts = 0; }
		
		public static class Builder
		{
			/**
			 * Every setter writes into this one instance, which build returns. Fields left unset
			 * stay zero, or null for the listener.
			 */
			private final ReloadAdScheduler scheduler = new ReloadAdScheduler();
			
			public Builder setMaxReloads(int maxReloads) { scheduler.maxReloads = maxReloads; return this; }
			public Builder setStartReloadDelay(long delay) { scheduler.startReloadDelay = delay; return this; }
			public Builder setReloadDelay(long delay) { scheduler.reloadDelay = delay; return this; }
			public Builder setNextDelayMultiplier(int multiplier) { scheduler.nextDelayMultiplier = multiplier; return this; }
			public Builder setListener(ReloadAdSchedulerListener listener) { scheduler.listener = listener; return this; }
			public ReloadAdScheduler build() { return scheduler; }
		}
	}
}
