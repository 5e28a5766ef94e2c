/*
 * Robolectric tests that drive QuizActivity through its answer, Next and Finish buttons. They
 * check the shown question, header, button states and colours, the stored passes, and the result
 * and finish dialogs. The helpers look views up by id, and answer() clicks one answer per letter.
 * Each test calls Kit.menu(null) before Kit.quiz opens a quiz, and later reads dialogs or lists
 * through Kit.
 */
package com.mivavex.englishtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
	/**
	 * Letters map to these ids by position: a is index 0 and d is index 3.
	 */
	private static final int[] ANSWERS = {R.id.cmdAnswer1, R.id.cmdAnswer2, R.id.cmdAnswer3, R.id.cmdAnswer4};

	private static Button button(QuizActivity pQuiz, char pLetter) {
		// For example, 'c' - 'a' is 2, which picks cmdAnswer3; any letter outside a to d throws
		// ArrayIndexOutOfBoundsException.
		return pQuiz.findViewById(ANSWERS[pLetter - 'a']);
	}

	private static String question(QuizActivity pQuiz) {
		return ((TextView) pQuiz.findViewById(R.id.txtQuiz)).getText().toString();
	}

	private static String header(QuizActivity pQuiz) {
		return ((TextView) pQuiz.findViewById(R.id.txtHeader)).getText().toString();
	}

	/** Asserts each answer button's enabled state and text color, in order a to d. */
	private static void assertButtons(QuizActivity pQuiz, boolean pEnabled, int... pColors) {
		// The loop always reads four colours, so a caller passing fewer than four gets
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 4; i++) {
			assertEquals(pEnabled, button(pQuiz, (char) ('a' + i)).isEnabled());
			assertEquals(pColors[i], button(pQuiz, (char) ('a' + i)).getCurrentTextColor());
		}
	}

	/** Answers the questions with the letters in turn, pressing Next between them. */
	private static void answer(QuizActivity pQuiz, String pLetters) {
		for (int i = 0; i < pLetters.length(); i++) {
			// For "cd" this clicks c, then Next, then d; no Next comes before the first letter
			// because the quiz already shows a question.
			if (i > 0)
				Kit.button(pQuiz, "Next").performClick();
			button(pQuiz, pLetters.charAt(i)).performClick();
		}
		Kit.idle();
	}

	@Test
	public void aLessonRunsInOrderScoresEachAnswerAndMovesOnToTheNextLesson() throws Exception {
		Kit.menu(null);
		QuizActivity quiz = Kit.quiz(1, 1);
		assertEquals("Lesson 1", header(quiz));
		assertEquals("She ___ to school every day.", question(quiz));
		assertEquals("goes", button(quiz, 'b').getText().toString());
		answer(quiz, "b");
		// A right answer locks all four buttons and turns only the chosen one green.
		assertButtons(quiz, false, Kit.BLACK, Kit.GREEN, Kit.BLACK, Kit.BLACK);
		assertEquals(1, Kit.passed(1, 1));

		Kit.button(quiz, "Next").performClick();
		assertEquals("They ___ like coffee.", question(quiz));
		assertButtons(quiz, true, Kit.BLACK, Kit.BLACK, Kit.BLACK, Kit.BLACK);
		answer(quiz, "c");
		// A wrong pick turns red, and the correct answer, a, is shown green beside it.
		assertButtons(quiz, false, Kit.GREEN, Kit.BLACK, Kit.RED, Kit.BLACK);
		// The pass count stays at 1 because the second answer was wrong.
		assertEquals(1, Kit.passed(1, 1));

		Kit.button(quiz, "Next").performClick();
		answer(quiz, "cd");
		Kit.button(quiz, "Next").performClick();
		assertEquals("A: What does your father do?\nB: He ___ in a bank.", question(quiz));
		answer(quiz, "b");
		// This is the fifth answer, which ends the five-question lesson and opens the result
		// dialog.
		assertTrue(Kit.dialogMessage().startsWith("CONGRATULATION!"));
		Kit.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lesson 2", header(quiz));
		assertEquals("It takes me ___ hour to get to work.", question(quiz));
		// Lesson 2's first question uses only three choices, so button d is hidden until the next
		// question.
		assertEquals(View.GONE, button(quiz, 'd').getVisibility());
		Kit.button(quiz, "Next").performClick();
		assertEquals(View.VISIBLE, button(quiz, 'd').getVisibility());
	}

	@Test
	public void halfOfTheLastLessonCongratulatesAndOkOpensTheLevelList() throws Exception {
		Kit.menu(null);
		QuizActivity quiz = Kit.quiz(1, 3);
		answer(quiz, "cacc");
		String message = Kit.dialogMessage();
		assertTrue(message, message.startsWith("CONGRATULATION!") && message.contains("You've completed the lastest level."));
		// Index 2 is the third entry, matching the lesson opened with Kit.quiz(1, 3).
		assertTrue(General.dbHelper.getLevels(1).get(2).passedThisLevel);
		Kit.press(AlertDialog.BUTTON_POSITIVE);
		Kit.assertLevelList(quiz, 1);
	}

	@Test
	public void lessThanHalfOffersARetestFromTheFirstQuestion() throws Exception {
		Kit.menu(null);
		QuizActivity quiz = Kit.quiz(1, 1);
		// The first b is correct (see the first test), but the other four answers leave the score
		// under half.
		answer(quiz, "bbbbb");
		assertTrue(Kit.dialogMessage().startsWith("SORRY!"));
		Kit.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lesson 1", header(quiz));
		assertEquals("She ___ to school every day.", question(quiz));
		assertButtons(quiz, true, Kit.BLACK, Kit.BLACK, Kit.BLACK, Kit.BLACK);
		Kit.button(quiz, "Finish").performClick();
		// The retest starts again from zero, so the earlier correct b no longer counts: 0 / 5.
		assertEquals("Your score: 0 / 5\n\nAre you sure to finish this level?", Kit.dialogMessage());
	}

	@Test
	public void finishAndBackAskWithTheScoreBeforeLeavingForTheLevelList() throws Exception {
		Kit.menu(null);
		QuizActivity quiz = Kit.quiz(2, 2);
		answer(quiz, "b");
		Kit.button(quiz, "Finish").performClick();
		// One correct answer out of this lesson's four questions.
		assertEquals("Your score: 1 / 4\n\nAre you sure to finish this level?", Kit.dialogMessage());
		Kit.press(AlertDialog.BUTTON_NEGATIVE);
		// Pressing the negative button keeps the quiz open.
		Kit.assertNothingOpened(quiz);

		quiz.onBackPressed();
		assertEquals("Your score: 1 / 4\n\nAre you sure to finish this level?", Kit.dialogMessage());
		Kit.press(AlertDialog.BUTTON_POSITIVE);
		Kit.assertLevelList(quiz, 2);
	}
}
