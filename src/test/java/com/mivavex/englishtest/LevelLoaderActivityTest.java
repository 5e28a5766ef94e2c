/*
 * Robolectric tests of the lesson list, LevelLoaderActivity. Each test starts the menu to load the
 * database, marks questions as passed through General.dbHelper, and opens the list for one level.
 * It then checks each row's result and icons, the search filter, the retest dialog for passed
 * lessons, and the Home and Back navigation.
 */
package com.mivavex.englishtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelLoaderActivityTest {

	private static void assertRow(View pRow, String pName, String pResult, int pIcon, int pRate) {
		assertEquals(pName, Kit.text(pRow, R.id.toptext));
		assertEquals(pResult, Kit.text(pRow, R.id.bottomtext));
		assertEquals(pIcon, Kit.image(pRow, R.id.icon));
		assertEquals(pRate, Kit.image(pRow, R.id.rate));
	}

	@Test
	public void lessonsShowTheirProgressAndAPassedOneAsksBeforeItsRetest() throws Exception {
		Kit.menu(null);
		// Rows 1 to 3 are three of lesson 1's five questions: 3/5 = 0.6 passes at rate2.
		for (int rowid = 1; rowid <= 3; rowid++)
			General.dbHelper.passQuestion(rowid);
		LevelLoaderActivity levels = Kit.levels(1);
		ListView list = levels.findViewById(R.id.lstList);
		assertRow(Kit.row(list, 0), "Lesson 1", "Result: 3 / 5", R.drawable.passed, R.drawable.rate2);
		assertRow(Kit.row(list, 1), "Lesson 2", "Result: 0 / 4", R.drawable.notpassed, R.drawable.stars5);

		TextView search = levels.findViewById(R.id.txtSearch);
		// The upper-case query still matches the subject Articles: a, an, the, so the filter
		// ignores case.
		search.setText("ARTICLES");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lesson 2", Kit.text(Kit.row(list, 0), R.id.toptext));
		Kit.button(levels, "Clear").performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, list.getAdapter().getCount());

		// An unpassed lesson opens its quiz straight away, with no dialog.
		Kit.click(list, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Kit.assertQuiz(levels, 1, 2);
		Kit.click(list, 0);
		Kit.assertNothingOpened(levels);
		assertEquals("You fulfilled this level. Would you like to retest?", Kit.dialogMessage());
		// Yes resets the lesson's progress to 0 before its quiz opens.
		Kit.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Kit.passed(1, 1));
		Kit.assertQuiz(levels, 1, 1);

		Kit.button(levels, "Home").performClick();
		Kit.opened(levels, ControllerActivity.class);
	}

	@Test
	public void aRowOfTheFilteredListOpensItsOwnLesson() throws Exception {
		Kit.menu(null);
		LevelLoaderActivity levels = Kit.levels(3);
		ListView list = levels.findViewById(R.id.lstList);
		((TextView) levels.findViewById(R.id.txtSearch)).setText("voice");
		// The only row left after filtering is lesson 3, and the click opens that lesson rather
		// than lesson 1 at the same position.
		Kit.click(list, 0);
		Kit.assertQuiz(levels, 3, 3);
	}

	@Test
	public void noKeepsTheProgressOfAPassedLessonAndBackOpensTheMenu() throws Exception {
		Kit.menu(null);
		General.dbHelper.passQuestion(6);
		General.dbHelper.passQuestion(7);
		LevelLoaderActivity levels = Kit.levels(1);
		ListView list = levels.findViewById(R.id.lstList);
		// 2 of 4 is exactly half, which counts as passed, so tapping it brings up the retest
		// dialog.
		assertRow(Kit.row(list, 1), "Lesson 2", "Result: 2 / 4", R.drawable.passed, R.drawable.rate1);
		Kit.click(list, 1);
		// No closes the dialog, opens nothing and keeps the two passed questions.
		Kit.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Kit.assertNothingOpened(levels);
		assertEquals(2, Kit.passed(1, 2));

		levels.onBackPressed();
		Kit.opened(levels, ControllerActivity.class);
	}
}
