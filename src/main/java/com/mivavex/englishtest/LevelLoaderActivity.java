/*
 * Lists the sublevels of one level, given as the "Level" int extra, lets the user filter them by
 * subject and starts a quiz on a tapped row. onCreate loads the list once from General.dbHelper
 * into data, and every display goes through loadData, which sets a fresh LevelAdapter over either
 * data or a filtered list. A tapped row goes to startTest, which asks before retesting a passed
 * sublevel and calls resetSubLevel for it first. A banner ad is built in code and follows the
 * activity's resume, pause and destroy calls.
 */
package com.mivavex.englishtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LevelLoaderActivity extends Activity {
	
	private ListView lstList;
	private TextView txtSearch;
	/**
	 * Full list of sublevels for the level, loaded once in onCreate; filtering builds a new list
	 * and never changes this one, so clearing the search can show it again without a database
	 * call.
	 */
	private ArrayList<SubLevel> data;
	/**
	 * Created in loadAd at the end of onCreate; the lifecycle methods check it for null before
	 * forwarding resume, pause and destroy.
	 */
	private AdView adView;
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_levelloader);
		lstList = (ListView)findViewById(R.id.lstList);
		txtSearch = (TextView)findViewById(R.id.txtSearch);
		
		//db
		General.createDBHelper(this);
		// createDBHelper must run first because getLevels is called on the shared
		// General.dbHelper; getExtras() assumes the starting intent carried the "Level" extra.
		data = General.dbHelper.getLevels(this.getIntent().getExtras().getInt("Level"));		
		
		txtSearch.addTextChangedListener(new TextWatcher() {
		    @Override 
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		    @Override 
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    @Override
		    public void afterTextChanged(Editable s) 
		    {
		    	// Refilters on every edit, so the list follows the search box as the user types.
		    	loadData(true);
		    }
		});
		
		// Shows the unfiltered list first; the watcher only fires on later edits.
		loadData(false);
		
		//OnItemClickListener
		lstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pV, int pPos, long pID) {
				// The item comes from the adapter currently set, so after filtering pPos points
				// into the filtered list, not into data.
				startTest((SubLevel)lstList.getItemAtPosition(pPos));
	        }  
		});
		
		// admob
	    loadAd();
	}	
	
	//search
	private ArrayList<SubLevel> filterData(String pCondition)
	{	
		ArrayList<SubLevel> tmp;
		
		// Blank or whitespace-only input returns data itself rather than a copy. Otherwise the
		// test is a case-insensitive substring match on Subject, e.g. "verb" keeps a row whose
		// Subject is "Past Verbs". Rows show getName(), not Subject, so the matched text is not
		// shown in the row.
		if (pCondition.trim().isEmpty())
			tmp = this.data;
		else
		{
			tmp = new ArrayList<SubLevel>();
			
			for (SubLevel i : this.data)
			{
				if (i.Subject.toLowerCase().contains(pCondition.toLowerCase()))
					tmp.add(i);
			}
		}
						
		return tmp;			
	}
	
	private void startTest(final SubLevel pLevel)
	{
		// passedThisLevel is worked out by the SubLevel constructor from the stored passed and
		// total counts.
		if (pLevel.passedThisLevel == true)
		{			
			// retest ?
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) 
			    {
			        switch (which) {
			        case DialogInterface.BUTTON_POSITIVE:
			        	// initilize data before retest
			        	General.dbHelper.resetSubLevel(pLevel.Level, pLevel.SubLevel);
			        	
			        	// start test
						Intent iit = new Intent(LevelLoaderActivity.this, QuizActivity.class);
						// QuizActivity reads "Level" and "SubLevel" from these extras to load its
						// questions.
						iit.putExtra("Level", pLevel.Level);
						iit.putExtra("SubLevel", pLevel.SubLevel);
						iit.putExtra("Subject", pLevel.getName());
						startActivity(iit);	
			            break;
			        case DialogInterface.BUTTON_NEGATIVE:
			        	dialog.dismiss();
			            break;
			        }
			    }
			};
	
			new AlertDialog.Builder(this).setMessage("You fulfilled this level. Would you like to retest?").setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
		}
		else
		{
			// go directly
			Intent iit = new Intent(this, QuizActivity.class);
			iit.putExtra("Level", pLevel.Level);
			iit.putExtra("SubLevel", pLevel.SubLevel);
			iit.putExtra("Subject", pLevel.getName());
			startActivity(iit);
		}	
	}
	
	//home screen
	public void goMainClick(View v)
	{
		// Also called from onBackPressed with a null view, which works because v is not read.
		Intent iit = new Intent(this, ControllerActivity.class);
		startActivity(iit);
	}
	
	private void loadData(boolean pFilterRequire)
	{
		if (pFilterRequire)
		{			
			try
			{
				// If building the filtered list throws, the exception is dropped and the adapter
				// already set stays in place.
				lstList.setAdapter(new LevelAdapter(this,R.layout.row_sublevel, filterData(txtSearch.getText().toString())));
			}
			catch(Exception ex)
			{
			}
		}		
		else
		{
			// orignal
			lstList.setAdapter(new LevelAdapter(this,R.layout.row_sublevel, data));
		}
	}
	
	//....................................................................
	// menu
	private void showMenuDetail(MyMenuItem pMenuItem)
	{
		if ((pMenuItem.menuID != "0") && (pMenuItem.menuID != "1"))
			if (pMenuItem.menuID == "5") // open the publisher's page in the store
			{
				Intent iit = new Intent(Intent.ACTION_VIEW);
				iit.setData(Uri.parse("market://search?q=pub:Example Publisher"));
				startActivity(iit);
			}
	}
	//....................................................................
	@Override
	public void onBackPressed() 
	{		
	   	  // Back opens the home screen through goMainClick and does not call super, so the default
	   	  // back handling of this activity does not run.
	   	  goMainClick(null);
	}
	//....................................................................
	
	
//	...............................................................................
	// admob
	private void loadAd(){		
		
		// GET OBJECT SHARE PREFERENCES
		
		 SharedPreferences prefs = getSharedPreferences("configAds", MODE_PRIVATE); 
		 // The ad unit id comes from the "configAds" preferences, falling back to the built-in
		 // default when "sbannerKey" is absent.
		 String sbannerKey = prefs.getString("sbannerKey", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		 LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.adViewContainer);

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
		
		    	  // A failed load hides the banner so it takes no room in the container.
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
	
	// level adapter
	private class LevelAdapter extends ArrayAdapter<SubLevel> {

        /**
         * Kept so getView can index the same list the adapter was built with, filtered or not.
         */
        private ArrayList<SubLevel> items;

        public LevelAdapter(Context context, int textViewResourceId, ArrayList<SubLevel> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Reuses a recycled row when the list offers one and inflates row_sublevel only
                // when it does not.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_sublevel, null);
                }
                
                SubLevel o = items.get(position);
                if (o != null) {
                        TextView tt = (TextView) v.findViewById(R.id.toptext);
                        TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                        tt.setText(o.getName());
                        // Shows e.g. "Result: 7 / 10" from the stored passed and total counts.
                        bt.setText("Result: " + o.PassedQuestions + " / " + o.TotalQuestions);
                        ((ImageView)v.findViewById(R.id.icon)).setImageResource(o.passedResourceID);
                        ((ImageView)v.findViewById(R.id.rate)).setImageResource(o.rateResourceID);
                }
                return v;
        }
	}
	//....................................................................
	
	public void clearSearch_click(View v)
	{
		// Clearing the text fires the watcher, whose empty condition also yields data; both paths
		// leave the full list shown.
		txtSearch.setText("");
		loadData(false);
	}
	
	//admob
	@Override
	public void onResume() {
		super.onResume();
		// onPause and onDestroy forward to the ad before calling super, while onResume calls super
		// first.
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
