/*
 * Reads and updates the question database that ControllerActivity copies from assets, with
 * questions in Test and sublevel titles in LevelSubject. Each Test row has a Passed flag of '1' or
 * '0'. passQuestion and resetSubLevel write it, and getLevels and nextSubLevel turn it into
 * progress. Each method opens the database, runs its query and closes the database again.
 */
package com.mivavex.englishtest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{
	public static int DB_VERSION =	1;
	public DBHelper(Context context, String name, CursorFactory factory, int version)
	{
		// The version argument is ignored and DB_VERSION is used instead.
		super(context, name, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	public ArrayList<Question> getQuestions(int pLevel,int pSubLevel){

		// ROWID becomes the question id, which passQuestion later uses to mark that exact row.
		String query = "SELECT ROWID,Level,SubLevel,QContent,AnswerA,AnswerB,AnswerC,AnswerD,CorrectAnswer FROM Test WHERE Level="
				+ pLevel+" AND SubLevel=" + pSubLevel;

		SQLiteDatabase db = this.getReadableDatabase();

		ArrayList<Question> questions = new ArrayList<Question>();

		// Cursor point to a location in your results
		Cursor cursor = db.rawQuery(query, null);

		while (cursor.moveToNext())
		{
			questions.add(new Question(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8)));
		}
		cursor.close();
		db.close();
		return questions;

	}
	
	public ArrayList<SubLevel> getLevels(int pLevel){

		// One row per sublevel: its total questions, how many have Passed='1', and its subject.
		// The left join gives a null subject when LevelSubject has no matching row.
		String query = "select t.sublevel,count(t.QNumber) as TotalQuestions, sum(case when t.Passed='1' then 1 else 0 end) as PassedQuestions,l.subject from Test t left join LevelSubject l on t.level=l.level and t.sublevel=l.sublevel where t.level="
				+ pLevel+" group by t.SubLevel";

		SQLiteDatabase db = this.getReadableDatabase();

		ArrayList<SubLevel> subLevels = new ArrayList<SubLevel>();

		// Cursor point to a location in your results
		Cursor cursor = db.rawQuery(query, null);
		
		while (cursor.moveToNext())
		{
			subLevels.add(new SubLevel(pLevel,cursor.getInt(0),cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
		}
		cursor.close();
		db.close();
		return subLevels;
	}
	
	public void resetSubLevel(int pLevel,int pSubLevel) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE Test SET Passed = '0' WHERE Level="+pLevel+" AND SubLevel="+pSubLevel);
		db.close();
	}

	public void passQuestion(int QID) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE Test SET Passed = '1' WHERE ROWID="+QID);
		db.close();
	}
	
	public int nextSubLevel(int pLevel) {
		int currentSubLevel = 0;
		int maxSubLevel = 0;
		
		// Picks the highest sublevel where at least half the questions are passed; for example, 5
		// passed out of 10 meets 10 * 0.5.
		String query = "select sublevel, sum(Passed), count(SubLevel) from Test where level = "+pLevel+" group by SubLevel having sum(Passed) >= count(SubLevel) * 0.5 order by SubLevel desc limit 1";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			currentSubLevel =  cursor.getInt(0);
		}
		
		cursor.close();
		cursor = db.rawQuery("select max(SubLevel) from Test where level="+pLevel, null);
		if (cursor.moveToFirst())
		{
			maxSubLevel =  cursor.getInt(0);
		}
		
		// For example, with a maximum of 5: if sublevel 3 is the highest at half passed, this
		// returns 4. If sublevel 5 qualifies it returns 0, and if none qualify it returns 1.
		if (currentSubLevel < maxSubLevel) {
			currentSubLevel = currentSubLevel + 1;
		} else {
			currentSubLevel = 0;
		}
		
		cursor.close();
		db.close();
		return currentSubLevel;
	}
	
	public int getMaxSubLevel(int pLevel) {
		int maxSubLevel = 0;
		String query = "select max(SubLevel) from Test where level="+pLevel;

		SQLiteDatabase db = this.getReadableDatabase();	
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			maxSubLevel =  cursor.getInt(0);
		}		
		
		cursor.close();
		db.close();
		return maxSubLevel;
	}
	
	public String getSubject(int pLevel,int pSubLevel) {
		// Returns "" when no LevelSubject row matches.
		String subject = "";
		String query = "select Subject from LevelSubject where level="+pLevel+" and sublevel="+pSubLevel;

		SQLiteDatabase db = this.getReadableDatabase();	
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			subject =  cursor.getString(0);
		}		
		
		cursor.close();
		db.close();
		return subject;
	}
}
