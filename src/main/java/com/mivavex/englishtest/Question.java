/*
 * Holds one quiz question for a level and sublevel: its text, four answer texts and the letter of
 * the correct one.
 */
package com.mivavex.englishtest;

public class Question {
    public int QuestionID; 
    public int Level; 
    public int SubLevel; 
    public String QContent;
    public String AnswerA;
    public String AnswerB;
    public String AnswerC;
    public String AnswerD;
    /**
     * A letter a to d, matched case-insensitively by QuizActivity to pick the button tagged as
     * correct.
     */
    public String CorrectAnswer;

    public Question(int pQID, int pLevel, int pSubLevel, String pQContent, String pAnswerA,
    		String pAnswerB, String pAnswerC, String pAnswerD, String pCorrectAnswer)
    {
    	QuestionID = pQID;
    	Level = pLevel;
    	SubLevel = pSubLevel;
    	QContent = pQContent;
    	AnswerA = pAnswerA;
    	AnswerB = pAnswerB;
    	AnswerC = pAnswerC;
    	AnswerD = pAnswerD;
    	CorrectAnswer = pCorrectAnswer;
    }         

}
