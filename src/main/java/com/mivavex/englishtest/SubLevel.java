/*
 * Holds one sublevel's stored results and derives from them, once in the constructor, whether it
 * counts as passed and which pass and rating icons its list row shows.
 */
package com.mivavex.englishtest;

public class SubLevel {
	public int Level;
	public int SubLevel;
	public int TotalQuestions;
	public int PassedQuestions;
	public String Subject;
	/**
	 * These defaults stay for a sublevel that is not passed.
	 */
	public int passedResourceID = R.drawable.notpassed;
	public boolean passedThisLevel = false;
	public int rateResourceID = R.drawable.stars5;
	
	public SubLevel(int pLevel, int pSubLevel, int pTotal, int pPassed, String pSubject)
	{
		this.Level = pLevel;
		this.SubLevel = pSubLevel;
		this.TotalQuestions = pTotal;
		this.PassedQuestions = pPassed;
		this.Subject = pSubject;
		
		// The quiz's rule: half or more passes. Zero passed never counts.
		passedThisLevel = (PassedQuestions > 0) & (PassedQuestions >= TotalQuestions * 0.5);
		
		if (passedThisLevel)
		{
			passedResourceID = R.drawable.passed;
			// Example: 7 of 10 gives 0.7 and rate3; 10 of 10 gives 1.0 and rate5.
			double rateVal = PassedQuestions * 1.0 / TotalQuestions;
			
			// from 1 - 5
			if (rateVal >= 0.5 & rateVal < 0.6)
				rateResourceID = R.drawable.rate1;
			else if (rateVal >= 0.6 & rateVal < 0.7)
				rateResourceID = R.drawable.rate2;
			else if (rateVal >= 0.7 & rateVal < 0.8)
				rateResourceID = R.drawable.rate3;
			else if (rateVal >= 0.8 & rateVal <= 0.9)
				rateResourceID = R.drawable.rate4;
			else if (rateVal > 0.9)
				rateResourceID = R.drawable.rate5;
		}
	}
	
	public String getName()
	{
		return "Lesson " + String.valueOf(SubLevel);
	}
}
