/*
 * Robolectric tests of the lesson rules: the pass mark and rating icon that SubLevel computes from
 * passed and total questions, how DBHelper picks the next lesson from the shipped data, and
 * General.shuffleArray.
 */
package com.mivavex.englishtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

	/** Asserts whether pPassed of pTotal passes a lesson, and its two icons. */
	private static void assertLesson(int pPassed, int pTotal, boolean pPasses, int pIcon, int pRate) {
		// The arguments are level 1, lesson 1, total, passed and a subject; the helper passes
		// pTotal before pPassed.
		SubLevel lesson = new SubLevel(1, 1, pTotal, pPassed, "Subject");
		String name = pPassed + " of " + pTotal;
		assertEquals(name, pPasses, lesson.passedThisLevel);
		assertEquals(name, pIcon, lesson.passedResourceID);
		assertEquals(name, pRate, lesson.rateResourceID);
	}

	@Test
	public void aLessonPassesAtHalfOrMoreOfItsQuestions() {
		// 3 of 7 is about 0.43, so it fails; 4 of 7 is about 0.57, so it passes at rate1; 0 of 0
		// fails; 7 of 7 gets rate5. Any lesson that fails shows stars5.
		assertLesson(3, 7, false, R.drawable.notpassed, R.drawable.stars5);
		assertLesson(4, 7, true, R.drawable.passed, R.drawable.rate1);
		assertLesson(0, 0, false, R.drawable.notpassed, R.drawable.stars5);
		assertLesson(7, 7, true, R.drawable.passed, R.drawable.rate5);
	}

	@Test
	public void theRatingFollowsTheShareOfPassedQuestionsBandByBand() {
		// The bands run 0.5 to rate1, 0.6 to rate2, 0.7 to rate3, 0.8 and 0.9 to rate4, and 0.95
		// to rate5.
		assertLesson(5, 10, true, R.drawable.passed, R.drawable.rate1);
		assertLesson(6, 10, true, R.drawable.passed, R.drawable.rate2);
		assertLesson(7, 10, true, R.drawable.passed, R.drawable.rate3);
		assertLesson(8, 10, true, R.drawable.passed, R.drawable.rate4);
		assertLesson(9, 10, true, R.drawable.passed, R.drawable.rate4);
		assertLesson(19, 20, true, R.drawable.passed, R.drawable.rate5);
	}

	@Test
	public void theDatabaseAnswersOnTheShippedLessons() throws Exception {
		Kit.menu(null);
		DBHelper db = General.dbHelper;
		assertEquals(1, db.nextSubLevel(1));
		assertEquals(3, db.getMaxSubLevel(1));
		assertEquals("Articles: a, an, the", db.getSubject(1, 2));
		// Rows 6 and 7 are two of lesson 2's four questions, as the level-list test shows, so
		// lesson 2 passes; the answer becomes 3 even though lesson 1 is still unpassed.
		db.passQuestion(6);
		db.passQuestion(7);
		assertEquals(3, db.nextSubLevel(1));
		db.passQuestion(10);
		db.passQuestion(11);
		assertEquals(0, db.nextSubLevel(1));
	}

	@Test
	public void nextSubLevelCountsOnlyLessonsPassedByHalfOrMore() throws Exception {
		Kit.menu(null);
		// Lesson 2 of level 3 has 5 questions: 2 are under half, 3 are not.
		General.dbHelper.passQuestion(30);
		General.dbHelper.passQuestion(31);
		assertEquals(1, General.dbHelper.nextSubLevel(3));
		General.dbHelper.passQuestion(32);
		assertEquals(3, General.dbHelper.nextSubLevel(3));
	}

	@Test
	public void shuffleKeepsTheExceptIndexAndPermutesTheRest() {
		int[] input = {10, 20, 30, 40, 50, 60};
		boolean[] moved = new boolean[input.length];
		// The except index cycles through all six positions, 100 runs each; each run must keep
		// that element in place and stay a permutation, and each position must see at least one
		// run that changes the order.
		for (int run = 0; run < 600; run++) {
			int except = run % input.length;
			int[] shuffled = input.clone();
			General.shuffleArray(shuffled, except);
			assertEquals(input[except], shuffled[except]);
			moved[except] |= !Arrays.equals(input, shuffled);
			Arrays.sort(shuffled);
			assertArrayEquals(input, shuffled);
		}
		for (boolean m : moved)
			assertTrue(m);
	}
}
