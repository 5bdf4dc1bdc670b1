/*
 * Adapts an AppLovin MAX interstitial ad unit to the Enhance interstitial interface.
 * initializeSdkImpl reads the ad unit id and enabled flag from metadata, then builds the ad
 * instance, a reload scheduler and a MAX listener. Loading starts only when the shared AppLovin
 * SDK reports initialization through the listener registered in the constructor. fetchAd uses the
 * flags m_isConfigured, m_isReady, m_isStateKnown and m_isShowing to block duplicate or badly
 * timed loads, and the listener callbacks update those flags. After an ad is hidden or fails to
 * display, a new load is requested at once, while load failures are retried through the scheduler.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdk.SdkInitializationListener;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonApplovinMediation;
import com.sysafen.thirdparty.common.CommonApplovinMediation.ReloadAdScheduler;
import com.sysafen.thirdparty.common.CommonApplovinMediation.ReloadAdScheduler.ReloadAdSchedulerListener;

public class InterstitialApplovinMediation extends InterstitialAdSdk
{
	// =================================================================================================================
	// Variables
	// =================================================================================================================
	
	/*-----------------------------------------*\
	 * Ads
	\*-----------------------------------------*/
	
	private String adUnitId;
	
	/**
	 * Created together in initializeSdkImpl and left null if configuration is skipped or throws.
	 */
	private MaxAdListener adListener;
	private MaxInterstitialAd adInstance;
	private ReloadAdScheduler reloadAdScheduler;
	
	/*-----------------------------------------*\
	 * Flags
	\*-----------------------------------------*/
	
	private boolean adTypeEnabled;
	
	/**
	 * Set true only after the listener is attached, so fetchAd and showInterstitialAd refuse to
	 * act on a half-built instance.
	 */
	private boolean m_isConfigured;
	
	private boolean m_isReady;
	/**
	 * False while a load request is in flight. It starts true so the first fetchAd can pass its
	 * guard.
	 */
	private boolean m_isStateKnown = true;
	/**
	 * True from showAd until onAdHidden or onAdDisplayFailed, and fetchAd refuses to load during
	 * that window.
	 */
	private boolean m_isShowing;
	
	// =================================================================================================================
	// Init
	// =================================================================================================================
	
	public InterstitialApplovinMediation()
	{
		try
		{
			// Field initializers run before the constructor body, so sdkInitListener is already
			// assigned when it is registered here.
			CommonApplovinMediation.getInstance().addAdTypeSdkInitListener(sdkInitListener);
		}
		catch(Exception e) { e.printStackTrace(); }
		catch(Error e) { e.printStackTrace(); }
	}
	
	@Override
	protected void initializeSdkImpl()
	{
		adUnitId = getStringMetadata("co.enhance.applovin_mediation.interstitial.ad_unit_id");
		adTypeEnabled = getBooleanMetadata("co.enhance.applovin_mediation.interstitial.enabled");

		// Loading needs a unit id, the enabled flag and a configured shared AppLovin instance. If
		// any is missing, the adapter stays unconfigured and every fetchAd returns early.
		if(adUnitId != null && adTypeEnabled && CommonApplovinMediation.getInstance() != null && CommonApplovinMediation.getInstance().isConfigured())
		{
			try
			{
				Activity activity = Enhance.getForegroundActivity();
				// Retries start with no initial delay and a 2000 ms delay multiplied by 2. The
				// timing of each attempt is decided inside ReloadAdScheduler.
				reloadAdScheduler = new ReloadAdScheduler.Builder()
					.setMaxReloads(Integer.MAX_VALUE)
					.setStartReloadDelay(0)
					.setReloadDelay(2000)
					.setMaxReloads(5)
					.setNextDelayMultiplier(2)
					.setListener(new ReloadAdSchedulerListener()
					{
						@Override
						public void onReloadAd()
						{
							logDebug("[Interstitial] ReloadAdScheduler -> reloadAd");
							// Retries go through fetchAd, so they obey the same guards as any
							// other load.
							fetchAd();
						}

						@Override
						public void onMaxReloadAttemptsReached()
						{
							logDebug("[Interstitial] ReloadAdScheduler -> maxReloadAttemptsReached");
						}
					})
					.build();
				
				AppLovinSdk applovinSdk = CommonApplovinMediation.getInstance().getApplovinSdk();
				adInstance = new MaxInterstitialAd(adUnitId, applovinSdk, activity);
				adListener = new MaxAdListener()
				{
					@Override
					public void onAdLoaded(MaxAd ad)
					{
						if(!adTypeEnabled) return;
						
						logDebug("[Interstitial] onAdLoaded");
						
						// A repeated load callback is ignored, so onInterstitialReady fires once
						// per successful load.
						if(m_isReady) return;
						
						m_isReady = true;
						m_isStateKnown = true;
						onInterstitialReady();
						// A success resets the scheduler, so a later failure starts from the first
						// retry delay again.
						reloadAdScheduler.reset();
					}
					
					@Override
					public void onAdLoadFailed(String adUnitId, MaxError error)
					{
						if(!adTypeEnabled) return;
						
						logDebug("[Interstitial] onAdLoadFailed [errorCode: " + error.getCode() + ", errorMessage: " + error.getMessage() + ", adLoadFailureInfo: " + error.getAdLoadFailureInfo() + "]");
						
						m_isReady = false;
						// Restoring m_isStateKnown lets the scheduled fetchAd pass the in-flight
						// guard.
						m_isStateKnown = true;
						onInterstitialUnavailable();
						reloadAdScheduler.scheduleNextAttempt();
					}
					
					@Override
					public void onAdDisplayed(MaxAd ad)
					{
						logDebug("[Interstitial] onAdDisplayed");
						
						onInterstitialShowing();
						// Impression logging goes through the shared instance, tagged as an
						// interstitial.
						CommonApplovinMediation.getInstance().logAdImpressionEvent(ad, "InterstitialAd");
					}
					
					@Override
					public void onAdHidden(MaxAd ad)
					{
						logDebug("[Interstitial] onAdHidden");
						
						// m_isShowing must be cleared before fetchAd, or its showing guard would
						// reject the reload.
						m_isShowing = false;
						onInterstitialCompleted();
						
						fetchAd();
					}
					
					@Override
					public void onAdClicked(MaxAd ad)
					{
						logDebug("[Interstitial] onAdClicked");
						
						onInterstitialClicked();
					}
					
					@Override
					public void onAdDisplayFailed(MaxAd ad, MaxError error)
					{
						logDebug("[Interstitial] onAdDisplayFailed [errorCode: " + error.getCode() + ", errorMessage: " + error.getMessage() + ", adLoadFailureInfo: " + error.getAdLoadFailureInfo() + "]");
						
						// The ad is treated as consumed, so all flags are cleared before
						// requesting a replacement.
						m_isReady = false;
						m_isStateKnown = true;
						m_isShowing = false;
						onInterstitialFailedToShow();
						
						fetchAd();
					}
				};
				adInstance.setListener(adListener);
				m_isConfigured = true;
			}
			catch(Exception e) { e.printStackTrace(); }
			catch(Error e) { e.printStackTrace(); }
		}
		else
		{
			logDebug("interstitials not configured");
		}
	}
	
	// =================================================================================================================
	// Initialization
	// =================================================================================================================
	
	private SdkInitializationListener sdkInitListener = new SdkInitializationListener()
	{
		@Override
		public void onSdkInitialized(AppLovinSdkConfiguration configuration)
		{
			// Runs once the shared SDK finishes initializing. If initializeSdkImpl has not run by
			// then, this fetch is rejected by the m_isConfigured check.
			fetchAd();
		}
	};
	
	// =================================================================================================================
	// Load / Show ad
	// =================================================================================================================
	
	private void fetchAd()
	{
		try
		{
			logDebug("[Interstitial] Fetch ad");
			
			// The guards are checked in order, and each rejection only logs and returns, so
			// callers can call fetchAd freely.
			if(!m_isConfigured)
			{
				logDebug("[Interstitial] Can't load ad. Reason: Adapter is not configured yet.");
				return;
			}
			
			if(!adTypeEnabled)
			{
				logDebug("[Interstitial] Can't load ad. Reason: Adapter is disabled.");
				return;
			}
			
			if(m_isReady)
			{
				logDebug("[Interstitial] Can't load ad. Reason: Ad is already loaded.");
				return;
			}
			
			if(!m_isStateKnown)
			{
				logDebug("[Interstitial] Can't load ad. Reason: Ad was aready requested to load and not finish yet.");
				return;
			}
			
			if(m_isShowing)
			{
				logDebug("Ad is showing. Ignore ad load call.");
				return;
			}
			
			// The request is marked in flight before loadAd, so repeated calls return early until
			// onAdLoaded or onAdLoadFailed restores the flag.
			m_isStateKnown = false;
			
			onInterstitialLoading();
			
			Enhance.getForegroundActivity();
			adInstance.loadAd();
		}
		catch(Exception e) { e.printStackTrace(); }
		catch(Error e) { e.printStackTrace(); }
	}
	
	@Override
	public boolean showInterstitialAd()
	{
		// Delegates with a null placement.
		return showInterstitialAd(null);
	}
	
	@Override
	public boolean showInterstitialAd(String placement)
	{
		// Both the adapter's own m_isReady and the MAX instance's isReady must agree. Otherwise
		// the caller is told the show failed and a load is attempted.
		if(!m_isConfigured || adInstance == null || !m_isReady || !adInstance.isReady())
		{
			logDebug("not configured");
			onInterstitialFailedToShow();
			
			fetchAd();
			
			return false;
		}
		try
		{
			logDebug("show");
			
			Enhance.getForegroundActivity();
			
			// m_isShowing is set and m_isReady cleared before showAd. This way the load triggered
			// by onAdHidden is not refused as already loaded, and m_isStateKnown is still true
			// from the last load.
			m_isShowing = true;
			
			onInterstitialUnavailable();
			m_isReady = false;
			adInstance.showAd();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception or Error from showAd is reported as a failed show and returns false.
			onInterstitialFailedToShow();
			return false;
		}
		catch(Error e)
		{
			e.printStackTrace();
			onInterstitialFailedToShow();
			return false;
		}
		
		return true;
	}
	
	@Override
	public void forceHide()
	{
	
	}
	
	// =================================================================================================================
	// Data Consent
	// =================================================================================================================
	
	@Override
	public DataConsent.Status getDataConsentStatus()
	{
		// The consent status is taken from the shared AppLovin instance, not stored here.
		return CommonApplovinMediation.getInstance().getDataConsentStatus();
	}
	
	@Override
	public boolean autoConfirmDataConsentOptIn()
	{
		return true;
	}
	
	@Override
	public boolean requiresDataConsent()
	{
		return true;
	}
	
	@Override
	public DataConsent.Type getRecommendedDataConsentType()
	{
		return DataConsent.Type.API;
	}
	
	@Override
	protected void onDataConsentStatusChange(DataConsent.Status newStatus, DataConsent.Status oldStatus)
	{
	
	}
	
	// =================================================================================================================
	// Meta
	// =================================================================================================================
	
	@Override
	public String getSdkId()
	{
		// The identifier under which this adapter is reported.
		return "applovin_mediation";
	}
	
	@Override
	public String getSdkVersion()
	{
		// A fixed SDK version string reported to Enhance.
		return "10.3.5";
	}
	
	@Override
	public String getSdkName()
	{
		return "Applovin Mediation";
	}
	
	/**
	 * This adapter initializes without waiting for a waterfall SDK configuration.
	 */
	@Override
	public boolean requiresWaterfallSdkConfigToInit() { return false; }
}
