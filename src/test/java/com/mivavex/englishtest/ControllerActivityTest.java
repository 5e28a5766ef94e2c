/*
 * Robolectric tests of the main menu, ControllerActivity. Kit.menu serves an ad-config XML (or
 * nothing), starts the menu and waits until a banner is in its container. The tests then check
 * what ends up in the configAds preferences, whether each screen's banner is visible, and which
 * intents the menu entries, the Share button and Back start. The level list and quiz are started
 * from the intents the menu produced, so the same ad config flows through all three screens.
 */
package com.mivavex.englishtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {

	/**
	 * These are the preferences where the menu stores the fetched ad config, one string entry per
	 * XML element.
	 */
	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("configAds", Context.MODE_PRIVATE);
	}

	@Test
	public void menuListsTheSevenEntriesAndCopiesTheLessonsOnlyOnTheFirstStart() throws Exception {
		String[] texts = {"ELEMENTARY", "INTERMEDIATE", "ADVANCED", "Get Grammar Handbook App", "Daily English App",
				"Rate This App", "More Free English Apps"};
		int[] icons = {R.drawable.elementary, R.drawable.intermediate, R.drawable.advanced, R.drawable.grammar,
				R.drawable.conversation, R.drawable.favorite, R.drawable.freeapps};
		// A null config makes the fetch fail; this start also copies the shipped lessons into
		// General.dbHelper.
		ListView list = Kit.menu(null).findViewById(R.id.lstList);
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			View row = Kit.row(list, i);
			assertEquals(texts[i], Kit.text(row, R.id.toptext));
			assertEquals(icons[i], Kit.image(row, R.id.icon));
		}

		// The lesson's progress is set to 1 and the menu is started again; if the second start
		// copied the lessons again, passed would drop back to 0.
		General.dbHelper.passQuestion(1);
		Kit.menu(null);
		assertEquals(1, Kit.passed(1, 1));
	}

	@Test
	public void adConfigIsStoredAndAnInterstitialShowsBeforeTheTappedEntryOpens() throws Exception {
		ControllerActivity menu = Kit.menu(Kit.ads("1", "<sbannerKey>unit-small</sbannerKey>"
				+ "<bannerKey>unit-banner</bannerKey><fullKey>unit-full</fullKey>"));
		// Map equality means that exactly these four keys are stored and no others.
		assertEquals(Map.of("adsFlag", "1", "sbannerKey", "unit-small", "bannerKey", "unit-banner", "fullKey", "unit-full"),
				config().getAll());
		assertEquals(View.VISIBLE, Kit.banner(menu, R.id.adViewContainerMain));

		// The tap first shows an interstitial, so nothing opens until the main looper runs; after
		// that the level list for level 1 opens.
		Kit.click(menu.findViewById(R.id.lstList), 0);
		Kit.assertNothingOpened(menu);
		Kit.idle();
		LevelLoaderActivity levels = Kit.start(LevelLoaderActivity.class, Kit.assertLevelList(menu, 1));
		assertEquals(View.VISIBLE, Kit.banner(levels, R.id.adViewContainer));
		Kit.click(levels.findViewById(R.id.lstList), 0);
		QuizActivity quiz = Kit.start(QuizActivity.class, Kit.assertQuiz(levels, 1, 1));
		assertEquals(View.VISIBLE, Kit.banner(quiz, R.id.adViewContainerQuiz));
	}

	@Test
	public void keysMissingFromTheXmlAreStoredEmptyAndEveryScreenHidesItsBanner() throws Exception {
		ControllerActivity menu = Kit.menu(Kit.ads("1", ""));
		// Keys missing from the XML are still written, as empty strings, and with empty keys the
		// banners on all three screens are GONE.
		assertEquals(Map.of("adsFlag", "1", "sbannerKey", "", "bannerKey", "", "fullKey", ""), config().getAll());
		assertEquals(View.GONE, Kit.banner(menu, R.id.adViewContainerMain));
		assertEquals(View.GONE, Kit.banner(Kit.levels(1), R.id.adViewContainer));
		assertEquals(View.GONE, Kit.banner(Kit.quiz(1, 1), R.id.adViewContainerQuiz));
	}

	@Test
	public void aFailedFetchClearsTheStoredConfig() throws Exception {
		// Stale values are stored first; after the failed fetch, none of them remain.
		config().edit().putString("adsFlag", "1").putString("sbannerKey", "old-small").putString("fullKey", "old-full").commit();
		ControllerActivity menu = Kit.menu(null);
		assertTrue(config().getAll().isEmpty());
		assertEquals(View.GONE, Kit.banner(menu, R.id.adViewContainerMain));
	}

	@Test
	public void entriesShareAndBackOpenTheirTargets() throws Exception {
		ControllerActivity menu = Kit.menu(Kit.ads("1", "<sbannerKey>unit-small</sbannerKey>"));
		ListView list = menu.findViewById(R.id.lstList);
		// Positions 0 to 2 open the level lists for levels 1 to 3, in that order.
		for (int level = 1; level <= 3; level++) {
			Kit.click(list, level - 1);
			Kit.assertLevelList(menu, level);
		}
		String[] uris = {"market://details?id=com.example.englishgrammar",
				"market://details?id=com.example.dailyenglishconversation", "market://details?id=com.example.englishtest",
				"market://search?q=pub:Example Learning"};
		// Positions 3 to 6 each start ACTION_VIEW with the matching market URI.
		for (int i = 0; i < uris.length; i++) {
			Kit.click(list, 3 + i);
			Intent view = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(uris[i], view.getData().toString());
		}

		Kit.button(menu, "Share").performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());

		// Back starts the home screen through an ACTION_MAIN intent with CATEGORY_HOME, rather
		// than just leaving an empty stack.
		menu.onBackPressed();
		Intent home = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
