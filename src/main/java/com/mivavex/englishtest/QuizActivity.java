/*
 * Runs a quiz over the questions of a level and sublevel taken from the intent extras, showing one
 * question at a time on four answer buttons. createQuestion moves currentIndex forward and marks
 * the correct button with tag "1"; answer_Click reads that tag, scores the answer, records a pass
 * through General.dbHelper and locks the buttons until the next question. When the last question
 * is answered, a score of at least half decides between going on to the next sublevel, ending the
 * level, or retesting. currentIndex, correctAnswers, currentSubLevel and data are shared state
 * that these paths reset together.
 */
package com.mivavex.englishtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class QuizActivity extends Activity {
	
	/**
	 * Position in data of the question on screen; -1 before the first createQuestion so the first
	 * call lands on 0.
	 */
	private int currentIndex;
	/**
	 * Starts from the "SubLevel" extra and grows by one when the user moves to the next sublevel,
	 * while "Level" is reread from the intent each time it is needed.
	 */
	private int currentSubLevel;
	private TextView txtQuiz;
	private Question question;
	private Button cmdAnswer1;
	private Button cmdAnswer2;
	private Button cmdAnswer3;
	private Button cmdAnswer4;
	/**
	 * Correct answers in the current run; set back to 0 whenever a new run starts.
	 */
	private int correctAnswers;
	private ArrayList<Question> data;
	private RelativeLayout relHeader;
	private TextView txtHeader;
	private AdView adView;
	private ScrollView scroller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.activity_quiz);
		relHeader = (RelativeLayout)findViewById(R.id.relHeader);
		scroller = (ScrollView)findViewById(R.id.SCROLLER_ID);
		txtQuiz = (TextView)findViewById(R.id.txtQuiz);
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		cmdAnswer1 = (Button)findViewById(R.id.cmdAnswer1);
		cmdAnswer2 = (Button)findViewById(R.id.cmdAnswer2);
		cmdAnswer3 = (Button)findViewById(R.id.cmdAnswer3);
		cmdAnswer4 = (Button)findViewById(R.id.cmdAnswer4);
		
		//db
		General.createDBHelper(this);
	
		currentIndex = -1;
		correctAnswers = 0;
		// Set before updateScreenHeader, which reads it to show e.g. "Lesson 3".
		currentSubLevel = this.getIntent().getExtras().getInt("SubLevel");
		updateScreenHeader();	
		// Questions must be loaded before createQuestion, which reads data.size() and indexes into
		// it.
		data = General.dbHelper.getQuestions(this.getIntent().getExtras().getInt("Level"), currentSubLevel);
		
		createQuestion();	
			
		// admob
		loadAd();
	}
	
	private void updateScreenHeader()
	{
		txtHeader.setText("Lesson " + String.valueOf(currentSubLevel));
	}
	
	//next
	public void next_Click(View v)
	{
		// Moves on whether or not the current question was answered; a skipped question adds
		// nothing to correctAnswers.
		createQuestion();		
	}
	
	//finish
	public void finish_Click(View v)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:		        	
		        	//choose level
		        	Intent iit = new Intent(QuizActivity.this, LevelLoaderActivity.class);					
					// The list screen needs the "Level" extra to load its sublevels.
					iit.putExtra("Level", getIntent().getExtras().getInt("Level"));
					startActivity(iit);
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	dialog.dismiss();
		            break;
		        }
		    }
		};

		// The total is every question in data, including any not yet shown or answered.
		new AlertDialog.Builder(this).setMessage("Your score: " + correctAnswers + " / " + data.size() + "\n\nAre you sure to finish this level?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	
	private String processDesc(String pStr)
	{	
		// turn the "*^*" marker into a line break
		return pStr.trim().replace("*^*", "\n");
	}
	
	/**
	 * Advances to the next question and re-enables the buttons. Past the end, the buttons stay
	 * locked on the last question. Any exception is swallowed.
	 */
	private void createQuestion()
	{
		try
		{
			currentIndex += 1;
									
			if (currentIndex < data.size())
			{
				this.resetAnswerButtons();
				this.enableAnswerButtons();
				question = data.get(currentIndex);
								
				txtQuiz.setText(processDesc(question.QContent));
				cmdAnswer1.setText(question.AnswerA);
				cmdAnswer2.setText(question.AnswerB);
				cmdAnswer3.setText(question.AnswerC);
				cmdAnswer4.setText(question.AnswerD);
							
				// Every button is tagged "0" before the correct one gets "1", so tags from the
				// previous question never carry over.
				cmdAnswer1.setTag("0");
				cmdAnswer2.setTag("0");
				cmdAnswer3.setTag("0");
				cmdAnswer4.setTag("0");
			
				// CorrectAnswer is matched case-insensitively against a to d; any other value
				// leaves all four tags "0" and no answer can score.
				if (question.CorrectAnswer.equalsIgnoreCase("a"))
					cmdAnswer1.setTag("1");           
			    else if (question.CorrectAnswer.equalsIgnoreCase("b"))
			    	cmdAnswer2.setTag("1");  
			    else if (question.CorrectAnswer.equalsIgnoreCase("c"))
			    	cmdAnswer3.setTag("1");  
			    else if (question.CorrectAnswer.equalsIgnoreCase("d"))
			    	cmdAnswer4.setTag("1");  
				
				// "_" as AnswerD means the question has only three answers
				if (question.AnswerD.equalsIgnoreCase("_"))				
		    		cmdAnswer4.setVisibility(View.GONE);
				else
					cmdAnswer4.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception ex) 
		{ }
	}
	
	private void resetAnswerButtons()
	{
		// Clears the green and red text left by answer_Click and showCorrectAnswer on the previous
		// question.
		cmdAnswer1.setTextColor(Color.BLACK);
		cmdAnswer2.setTextColor(Color.BLACK);
		cmdAnswer3.setTextColor(Color.BLACK);
		cmdAnswer4.setTextColor(Color.BLACK);
	}
	
	private void showCorrectAnswer()
	{
		// Colours only the first button tagged "1"; if none is tagged, nothing changes.
		if (cmdAnswer1.getTag().toString() == "1")
			cmdAnswer1.setTextColor(Color.rgb(18, 140, 12));						
		else
			if (cmdAnswer2.getTag().toString() == "1")
				cmdAnswer2.setTextColor(Color.rgb(18, 140, 12));
			else
				if (cmdAnswer3.getTag().toString() == "1")
					cmdAnswer3.setTextColor(Color.rgb(18, 140, 12));	
				else if (cmdAnswer4.getTag().toString() == "1")
					cmdAnswer4.setTextColor(Color.rgb(18, 140, 12));
	}
	
	private void disableAnswerButtons()
	{
		// Locking all buttons stops a second tap from scoring the same question again.
		cmdAnswer1.setEnabled(false);
		cmdAnswer2.setEnabled(false);
		cmdAnswer3.setEnabled(false);
		cmdAnswer4.setEnabled(false);
	}
	
	private void enableAnswerButtons()
	{
		cmdAnswer1.setEnabled(true);
		cmdAnswer2.setEnabled(true);
		cmdAnswer3.setEnabled(true);
		cmdAnswer4.setEnabled(true);		
	}
	
	public void answer_Click(View v)
	{	
		// The tag set in createQuestion decides the outcome; "1" marks the single correct button.
		if (v.getTag().toString() == "1")
		{
			// A correct answer is counted, turns green and is stored by QuestionID through
			// passQuestion.
			correctAnswers += 1;
			((Button)v).setTextColor(Color.rgb(18, 140, 12));
			
			//flag passed question
			General.dbHelper.passQuestion(question.QuestionID);
		}
		else
		{
			((Button)v).setTextColor(Color.RED);
			// A wrong answer turns red and the correct button is shown in green beside it.
			showCorrectAnswer();
		}
		
		this.disableAnswerButtons();
			
		// last question answered
		if (currentIndex >= data.size() - 1)
		{
			// pass current level
			if (correctAnswers >= data.size() * 0.5)
			{
				// Reaching here needs at least half correct: with 7 questions the bound is 3.5, so
				// 4 correct pass and 3 fail. The highest sublevel of the level decides whether a
				// next one exists; if currentSubLevel is above it, neither branch runs and no
				// dialog appears.
				int maxSubLevel = General.dbHelper.getMaxSubLevel(this.getIntent().getExtras().getInt("Level"));
				
				if (currentSubLevel == maxSubLevel)
				{
					//choose level
					new AlertDialog.Builder(this).setMessage("CONGRATULATION!\n\nYou've completed the lastest level.\n\nYour score: " + correctAnswers + " / " + data.size())
				    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                switch (which){
				                case DialogInterface.BUTTON_POSITIVE:				                	
				                	//choose level
				            		Intent iit = new Intent(QuizActivity.this, LevelLoaderActivity.class);					
				    				// Returns to the list for the same level once its last
				    				// sublevel is done.
				    				iit.putExtra("Level", getIntent().getExtras().getInt("Level"));
				    				startActivity(iit); 				                	
				                    break;
				                } 
				            }
				        }).show();
				}
				else if (currentSubLevel < maxSubLevel)
				{
					// continue with the next level ?	
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					        	// go to the next level
					        	
					        	currentIndex = -1;
					  			correctAnswers = 0;
					  			currentSubLevel += 1;
					  			
					        	// updateScreenHeader and getQuestions read the incremented
					        	// currentSubLevel, so they must come after the += 1;
					        	// createQuestion then starts from index 0 of the new data.
					        	updateScreenHeader();	
					  			data = General.dbHelper.getQuestions(getIntent().getExtras().getInt("Level"), currentSubLevel);
					  			
					        	createQuestion();	
					        	dialog.dismiss();
					        	
					            break;
					        case DialogInterface.BUTTON_NEGATIVE:
					            //choose level
				            	Intent iit = new Intent(QuizActivity.this, LevelLoaderActivity.class);					
				    			iit.putExtra("Level", getIntent().getExtras().getInt("Level"));
				    			startActivity(iit);
					            break;
					        }
					    }
					};
			
					// currentSubLevel still names the finished sublevel here; it only grows if the
					// user taps Yes.
					new AlertDialog.Builder(this).setMessage("CONGRATULATION!\n\nYou've completed level " + currentSubLevel + "\n\nYour score: " + correctAnswers + " / " + data.size() + "\n\nWould you like to go to the next level?")
					    .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
				}
			}
			else // below 50%
			{
				// retest this test ?			
				
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        // Only the in-memory index and score are reset and the same data is
				        // replayed; passes already stored through passQuestion remain.
				        case DialogInterface.BUTTON_POSITIVE:
				        	// initilize data before retest
				        	currentIndex = -1;
				  			correctAnswers = 0;
				  			
				        	createQuestion();	
				        	dialog.dismiss();
				        	
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				        	//choose level
			            	Intent iit = new Intent(QuizActivity.this, LevelLoaderActivity.class);					
			    			iit.putExtra("Level", getIntent().getExtras().getInt("Level"));
			    			startActivity(iit);
				            break;
				        }
				    }
				};
		
				// Shown when fewer than half are correct, e.g. 4 of 10.
				new AlertDialog.Builder(this).setMessage("SORRY!\n\nYou get lost in level " + currentSubLevel + ". Do you want to retest?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		}
	}
	
	//home screen
	public void goMainClick(View v)
	{
		Intent iit = new Intent(this, ControllerActivity.class);
		startActivity(iit);
	}
	
		
	// admob
	private void loadAd(){		
		
		// GET OBJECT SHARE PREFERENCES
		
		 SharedPreferences prefs = getSharedPreferences("configAds", MODE_PRIVATE); 
		 // Same preference lookup as the list screen, with the same fallback unit id when
		 // "sbannerKey" is absent.
		 String sbannerKey = prefs.getString("sbannerKey", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
						
		 // This screen uses its own container id; the rest of the ad setup matches the list
		 // screen.
		 LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.adViewContainerQuiz);

		    // Create AdView object programmatically.
		    adView = new AdView(this);

		    adView.setAdSize(AdSize.SMART_BANNER);
		    // Set the ad unit ID.
		    adView.setAdUnitId(sbannerKey);
		    // Set an AdListener for the AdView.
		    adView.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {		       
		        // Make the ad visible.
		        adView.setVisibility(View.VISIBLE);		   
		      }
		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		
		    	  adView.setVisibility(View.GONE);		      	
		      }
		    });
		    // Set the visibility.
		    adView.setVisibility(View.VISIBLE);		   
		   		
		    
		    // Put the AdView into the container.
		    adViewContainer.addView(adView);		    
		    
		    // Initiate a generic request to load it with an ad.
		    adView.loadAd(new AdRequest.Builder().build());		    
	}
	//....................................................................
	
	@Override
	public void onBackPressed() 
	{		
		// Back goes through the same confirm dialog as the finish button, passing a null view that
		// finish_Click does not read.
		finish_Click(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
		  adView.resume();
		}
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
		  adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
		  adView.destroy();
		}
		super.onDestroy();
	}
	
}
