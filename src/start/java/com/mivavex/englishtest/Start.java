package com.mivavex.englishtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelor.sdk.ElbeLor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The app's start (see README): StubServer on this machine, then the launcher activity of the
 * manifest, started in Robolectric as Android starts it; prints what the screen shows. Surefire
 * runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The folder is relative to the working directory of the run.
		StubServer.start(StubServer.PORT, new File("stubs/www"));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity named by the manifest, loaded by class name.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// The ad config arrives from StubServer on its own thread; its banner shows it has.
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.adViewContainerMain);
		// Up to 100 rounds of 50 ms, 5 seconds in all, running what was posted to the main looper,
		// until the banner gets a child.
		for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A further half second and idle, so work that lands after the banner is done before
		// anything prints.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + activity.getString(R.string.app_name) + " (" + launcher.getSimpleName() + ") ==");
		ListView list = (ListView) activity.findViewById(R.id.lstList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each entry.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.toptext)).getText()
					+ " - " + ((TextView) row.findViewById(R.id.bottomtext)).getText());
		}
		// Shown only when the banner has a child and that child is visible.
		boolean bannerShown = banner.getChildCount() > 0 && banner.getChildAt(0).getVisibility() == View.VISIBLE;
		System.out.println("Banner: " + (bannerShown ? "shown" : "hidden") + "; ad config: "
				+ activity.getSharedPreferences("configAds", Context.MODE_PRIVATE).getAll());
		System.out.println("ElbeLor interstitial main_full: "
				+ (ElbeLor.getInstance().hasCachedInterstitial("main_full") ? "cached" : "not cached"));
	}
}
