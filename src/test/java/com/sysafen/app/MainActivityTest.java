/*
 * Robolectric tests that launch MainActivity and check the interstitial adapter only through what
 * it logs under InterstitialAdSdk.TAG. Info lines trace the ad lifecycle, and each
 * onInterstitialLoading line counts as one load attempt. Idling the main looper moves the clock
 * forward and runs posted SDK callbacks and reload timers as they fall due.
 */
package com.sysafen.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import co.enhance.core.DataConsent;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final String LOADING = "onInterstitialLoading", READY = "onInterstitialReady";
	
	@Test
	public void launchStartsTheSdkAndLoadsAnInterstitial()
	{
		assertSame(launch(), Enhance.getForegroundActivity());
		// Both lines are already logged when launch returns, so initialization and the first load
		// finish during setup.
		assertEquals(asList(LOADING, READY), logs(Log.INFO));
	}
	
	@Test
	public void buttonShowsTheAdWhichReportsClickAndReloadsWhenClosed()
	{
		((ViewGroup) launch().findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The ad is a dialog whose only content view reports a click when tapped.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		// Runs the reload posted on dismissal, which adds the final LOADING and READY.
		idleFor(0);
		assertEquals(asList(LOADING, READY, "onInterstitialUnavailable", "onInterstitialShowing",
			"Ad impression [adType: InterstitialAd, adUnitId: demo-interstitial-unit, network: AppLovin]",
			"onInterstitialClicked", "onInterstitialCompleted", LOADING, READY), logs(Log.INFO));
	}
	
	@Test
	public void failedLoadsRetryWithBackoffUntilTheCapAndShowWithoutAdLoadsAgain()
	{
		var manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		var connectivity = shadowOf(manager);
		var online = manager.getActiveNetworkInfo();
		// With no active network every load fails, which drives the retry scheduler.
		connectivity.setActiveNetworkInfo(null);
		MainActivity activity = launch();
		// Two failed loads have already run during launch.
		assertEquals(2, loads());
		// Each retry waits twice as long as the one before: one millisecond short of the delay the
		// count is unchanged, and at the delay exactly one more load runs.
		for(long delay : new long[] {2000, 4000, 8000, 16000})
		{
			int loads = loads();
			idleFor(delay - 1);
			assertEquals(loads, loads());
			idleFor(1);
			assertEquals(loads + 1, loads());
		}
		// Four timed retries bring the total to six loads, and the scheduler stops there.
		assertTrue(logs(Log.DEBUG).contains("[Interstitial] ReloadAdScheduler -> maxReloadAttemptsReached"));
		connectivity.setActiveNetworkInfo(online);
		// Ten idle minutes online add no load, so a capped scheduler stays quiet even after the
		// network returns.
		idleFor(600000);
		assertEquals(6, loads());
		
		// With no ad ready the show fails and starts the seventh load at once; idleFor(0) then
		// lets it succeed online.
		assertFalse(activity.interstitial.showInterstitialAd());
		assertTrue(logs(Log.INFO).contains("onInterstitialFailedToShow"));
		assertEquals(7, loads());
		idleFor(0);
		
		// The good load started the backoff over: the next failure is retried at once.
		assertTrue(activity.interstitial.showInterstitialAd());
		connectivity.setActiveNetworkInfo(null);
		ShadowDialog.getLatestDialog().dismiss();
		idleFor(0);
		// Going offline before dismissal makes the reload fail; the backoff was reset by the good
		// load, so the retry runs with no delay and gives the ninth load.
		assertEquals(9, loads());
	}
	
	@Test
	public void adThatCannotDisplayReportsFailedToShowAndLoadsAgain()
	{
		MainActivity activity = launch();
		// A finishing activity makes the display fail, so no dialog appears and a new load starts.
		activity.finish();
		activity.interstitial.showInterstitialAd();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(asList(LOADING, READY, "onInterstitialUnavailable", "onInterstitialFailedToShow", LOADING), logs(Log.INFO));
	}
	
	@Test
	public void disabledAdapterIsNotConfiguredAndNeverLoads()
	{
		var app = RuntimeEnvironment.getApplication();
		// The enabled flag is set to false in the manifest meta-data before launch, which keeps
		// the adapter from being configured.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
			.putBoolean("co.enhance.applovin_mediation.interstitial.enabled", false);
		MainActivity activity = launch();
		assertTrue(logs(Log.DEBUG).contains("interstitials not configured"));
		assertFalse(activity.interstitial.showInterstitialAd());
		// Only the failed show is logged, because no load was ever attempted.
		assertEquals(asList("onInterstitialFailedToShow"), logs(Log.INFO));
	}
	
	@Test
	public void dataConsentIsWhatTheAppGaveAppLovin()
	{
		MainActivity activity = launch();
		assertEquals(DataConsent.Status.Unknown, activity.interstitial.getDataConsentStatus());
		AppLovinPrivacySettings.setHasUserConsent(true, activity);
		assertEquals(DataConsent.Status.OptedIn, activity.interstitial.getDataConsentStatus());
		AppLovinPrivacySettings.setHasUserConsent(false, activity);
		assertEquals(DataConsent.Status.OptedOut, activity.interstitial.getDataConsentStatus());
	}
	
	/**
	 * setup drives the activity through create, start and resume.
	 */
	private static MainActivity launch() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }
	
	private static void idleFor(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }
	
	/**
	 * Counts load attempts, whether they succeed or fail.
	 */
	private static int loads() { return Collections.frequency(logs(Log.INFO), LOADING); }
	
	private static List<String> logs(int level)
	{
		List<String> logs = new ArrayList<>();
		// Keeps messages of exactly the given level logged under TAG.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(InterstitialAdSdk.TAG)) if(item.type == level) logs.add(item.msg);
		return logs;
	}
}
