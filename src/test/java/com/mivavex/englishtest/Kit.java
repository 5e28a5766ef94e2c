package com.mivavex.englishtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelor.sdk.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tests' little helpers: starting the screens, reading rows, buttons and dialogs. */
final class Kit {
	static final int GREEN = android.graphics.Color.rgb(18, 140, 12);
	static final int RED = android.graphics.Color.rgb(255, 0, 0);
	static final int BLACK = android.graphics.Color.rgb(0, 0, 0);

	private Kit() {
	}

	/** The app's ad-config XML with the given ads flag and key elements. */
	static String ads(String pFlag, String pKeys) {
		// pKeys goes in unescaped, so it must already be XML elements; "" leaves the item with
		// only its ads flag.
		return "<config><item><ads>" + pFlag + "</ads>" + pKeys + "</item></config>";
	}

	/**
	 * Starts the menu with pAdsXml at the app's url_xml (null: nothing there, so the fetch fails),
	 * and waits until its Handler has dealt with the fetch (its banner is in the container).
	 */
	static ControllerActivity menu(String pAdsXml) throws Exception {
		String path = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_xml)).getPath();
		// getPath starts with "/", which serve does not take: "/x.xml" is served as "x.xml".
		TestHost.serve(path.substring(1), pAdsXml);
		ControllerActivity menu = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		ViewGroup banner = menu.findViewById(R.id.adViewContainerMain);
		// The fetch runs off the main thread. A banner is added after both a served config and a
		// failed fetch, so this also ends for null.
		TestHost.waitFor(() -> banner.getChildCount() > 0);
		return menu;
	}

	static <T extends Activity> T start(Class<T> pType, Intent pIntent) {
		T activity = Robolectric.buildActivity(pType, pIntent).setup().get();
		// Work posted during setup runs before the activity is returned.
		idle();
		return activity;
	}

	static LevelLoaderActivity levels(int pLevel) {
		return start(LevelLoaderActivity.class, new Intent().putExtra("Level", pLevel));
	}

	static QuizActivity quiz(int pLevel, int pSubLevel) {
		return start(QuizActivity.class, new Intent().putExtra("Level", pLevel).putExtra("SubLevel", pSubLevel));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListView pList, int pPos) {
		// A null convertView makes the adapter build a fresh row, so no layout pass of the list is
		// needed.
		return pList.getAdapter().getView(pPos, null, pList);
	}

	static void click(ListView pList, int pPos) {
		// The click carries the adapter's own position and id, as a real tap would.
		pList.performItemClick(row(pList, pPos), pPos, pList.getAdapter().getItemId(pPos));
	}

	static String text(View pView, int pId) {
		return ((TextView) pView.findViewById(pId)).getText().toString();
	}

	static int image(View pView, int pId) {
		return shadowOf(((ImageView) pView.findViewById(pId)).getDrawable()).getCreatedFromResId();
	}

	/** The visibility of the banner in the screen's ad container. */
	static int banner(Activity pActivity, int pContainerId) {
		ViewGroup container = pActivity.findViewById(pContainerId);
		// Exactly one child is expected in the container; more or none fails here.
		assertEquals(1, container.getChildCount());
		return container.getChildAt(0).getVisibility();
	}

	/** The button of the screen showing exactly pText. */
	static Button button(Activity pActivity, String pText) {
		// The search starts at the decor view, so buttons anywhere in the window are found; the
		// first match depth-first wins.
		Button found = find(pActivity.getWindow().getDecorView(), pText);
		assertNotNull("no button " + pText, found);
		return found;
	}

	private static Button find(View pView, String pText) {
		if (pView instanceof Button && pText.contentEquals(((Button) pView).getText()))
			return (Button) pView;
		if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				Button found = find(((ViewGroup) pView).getChildAt(i), pText);
				if (found != null)
					return found;
			}
		return null;
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE...) of the latest dialog. */
	static void press(int pWhich) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(pWhich).performClick();
		// Work the click posted runs before the next assertion.
		idle();
	}

	/** Asserts that the next activity pFrom started is pType, and returns its intent. */
	static Intent opened(Activity pFrom, Class<?> pType) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next one
		// and null once none remain.
		Intent intent = shadowOf(pFrom).getNextStartedActivity();
		assertNotNull("nothing opened", intent);
		assertEquals(pType.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void assertNothingOpened(Activity pFrom) {
		assertNull(shadowOf(pFrom).getNextStartedActivity());
	}

	/** Asserts that pFrom opened the level list of pLevel, and returns its intent. */
	static Intent assertLevelList(Activity pFrom, int pLevel) {
		Intent intent = opened(pFrom, LevelLoaderActivity.class);
		// -1 as the default makes a missing extra fail against any real level.
		assertEquals(pLevel, intent.getIntExtra("Level", -1));
		return intent;
	}

	static Intent assertQuiz(Activity pFrom, int pLevel, int pSubLevel) {
		Intent intent = opened(pFrom, QuizActivity.class);
		assertEquals(pLevel, intent.getIntExtra("Level", -1));
		assertEquals(pSubLevel, intent.getIntExtra("SubLevel", -1));
		return intent;
	}

	static int passed(int pLevel, int pSubLevel) {
		// Lessons are numbered from 1, the list from 0.
		return General.dbHelper.getLevels(pLevel).get(pSubLevel - 1).PassedQuestions;
	}
}
