/*
 * Static helpers shared by the app's screens. They hold the single DBHelper that
 * ControllerActivity or createDBHelper installs, shuffle an int array while keeping one position
 * fixed, and show a simple dialog with an OK button.
 */
package com.mivavex.englishtest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.Random;

public class General
{
	public static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static DBHelper dbHelper;
	/**
	 * Swaps each position except pExceptIndex with a random index at or below it. That can move
	 * the fixed value, so the second loop finds the first occurrence of that value and swaps it
	 * back. For example, shuffling [a,b,c,d] with index 2 always ends with c at index 2.
	 */
	public static void shuffleArray(int[] pArray, int pExceptIndex)
	{
		Random rnd = new Random();
		int exceptValue = pArray[pExceptIndex];
		for (int i = pArray.length - 1; i > 0; i--)
		{
			if (i != pExceptIndex)
			{
				int index = rnd.nextInt(i + 1);
				// Simple swap
				int temp = pArray[index];
				pArray[index] = pArray[i];
				pArray[i] = temp;
			}
		}
		for (int i = 0; i < pArray.length; i++)
		{
			if (pArray[i] == exceptValue)
			{
				pArray[i] = pArray[pExceptIndex];
				pArray[pExceptIndex] = exceptValue;
				break;
			}
		}

	}

	public static void showDialog(Context context, String pMessage)

	{
		new AlertDialog.Builder(context).setTitle("").setMessage(pMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();

					}
				}).show();
	}

	public static void createDBHelper(Context pContext)
	{
		// Uses the same file as ControllerActivity but does not copy the asset, so it relies on
		// that copy already existing.
		General.dbHelper = new DBHelper(pContext, pContext.getFilesDir().getPath() + File.separator + "GrammarTest20", null, 1);
	}
}
