/*
 * Base for interstitial ad adapters: initializeSdk hands off to the subclass's initializeSdkImpl,
 * subclasses answer the show, consent and identity queries, and they call the protected
 * onInterstitial hooks, which here only log their own names. The metadata helpers read the app
 * manifest's meta-data through the activity held by Enhance, so that activity must be set before
 * they run.
 */
package com.sysafen.enhance.sdks.implementation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;

/** Logs debug lines and, at info level, the adapter's events. */
public abstract class InterstitialAdSdk
{
	/**
	 * Shared log tag; CommonApplovinMediation and the tests use the same one.
	 */
	public static final String TAG = "Enhance";
	
	public void initializeSdk() { initializeSdkImpl(); }
	
	protected abstract void initializeSdkImpl();
	public abstract boolean showInterstitialAd();
	public abstract boolean showInterstitialAd(String placement);
	public abstract void forceHide();
	public abstract DataConsent.Status getDataConsentStatus();
	public abstract boolean autoConfirmDataConsentOptIn();
	public abstract boolean requiresDataConsent();
	public abstract DataConsent.Type getRecommendedDataConsentType();
	protected abstract void onDataConsentStatusChange(DataConsent.Status newStatus, DataConsent.Status oldStatus);
	public abstract String getSdkId();
	public abstract String getSdkVersion();
	public abstract String getSdkName();
	public abstract boolean requiresWaterfallSdkConfigToInit();
	
	protected String getStringMetadata(String key)
	{
		Bundle metaData = getMetaData();
		// No bundle gives null; a key that is absent from the bundle also gives null.
		return metaData == null ? null : metaData.getString(key);
	}
	
	protected boolean getBooleanMetadata(String key)
	{
		Bundle metaData = getMetaData();
		// False when there is no bundle; Bundle.getBoolean also gives false for an absent key or a
		// value that is not a boolean.
		return metaData != null && metaData.getBoolean(key);
	}
	
	private Bundle getMetaData()
	{
		// Requires Enhance.setForegroundActivity to have been called first; only
		// NameNotFoundException is turned into null.
		Activity activity = Enhance.getForegroundActivity();
		try
		{
			return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch(PackageManager.NameNotFoundException e) { return null; }
	}
	
	protected void logDebug(String message) { Log.d(TAG, message); }
	
	/**
	 * The tests match these exact messages under TAG, so changing a hook's text changes what they
	 * see.
	 */
	protected void onInterstitialLoading() { Log.i(TAG, "onInterstitialLoading"); }
	protected void onInterstitialReady() { Log.i(TAG, "onInterstitialReady"); }
	protected void onInterstitialUnavailable() { Log.i(TAG, "onInterstitialUnavailable"); }
	protected void onInterstitialShowing() { Log.i(TAG, "onInterstitialShowing"); }
	protected void onInterstitialCompleted() { Log.i(TAG, "onInterstitialCompleted"); }
	protected void onInterstitialClicked() { Log.i(TAG, "onInterstitialClicked"); }
	protected void onInterstitialFailedToShow() { Log.i(TAG, "onInterstitialFailedToShow"); }
}
