/*
 * Main menu screen of the grammar test app. On the first launch onCreate copies the bundled
 * question database from assets into the app's files folder, installs the shared DBHelper and
 * fills the list from a fixed menu. A background thread then reads a remote XML ad configuration
 * and stores it in the "configAds" preferences. It posts the ad flag to the handler, which sets up
 * either the ElbeLor interstitial (flag "2") or the Google Mobile Ads interstitial and then the
 * banner. A click records selectedMenu and shows a ready interstitial first; the ad's close or
 * failure callback then runs showMenuDetail, so the menu action always follows the ad.
 */
package com.mivavex.englishtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ControllerActivity extends Activity
{
	/**
	 * Menu entries built by createMenu; the adapter shows them in this order.
	 */
	private ArrayList<MyMenuItem> data;
	private ListView lstList;
	private InterstitialAd mInterstitialAd;  
	private TextView txt;
	/**
	 * Set on each click and read later by showMenuDetail, which may run from an ad callback after
	 * the ad closes.
	 */
	private MyMenuItem selectedMenu;
	/**
	 * "2" selects the ElbeLor interstitial and any other value the Google interstitial. It is
	 * overwritten from the worker thread once the remote XML has been read.
	 */
	private String adsFlag = "1";
	private String bannerKey = "";
	private String sbannerKey = "";
	private String fullKey = "";
	/**
	 * Built in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * runs on the UI thread, where loadAd may add views. Each onCreate posts exactly one message
	 * to it, from either the success path or the failure path.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// "2" comes from the remote flag. The failure path sends "0", which also takes the
			// Google branch.
			String code = msg.getData().getString("code");
			if(code.equals("2")){
				initInterstitialValueAds();
			}else{
				initInterstitialAds();	
			}
			
			loadAd();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_controller);
		ElbeLor.init(this, getString(R.string.value_client_id), getString(R.string.value_secret_key));
	
		Context context = getApplicationContext();
		// The same path General.createDBHelper uses, so both helpers open one file.
		String DestinationFile = context.getFilesDir().getPath() + File.separator + "GrammarTest20";
		// The copy only happens when the file is absent, so an existing copy keeps its stored
		// progress across launches.
		if (!new File(DestinationFile).exists())
		{
			try
			{
				CopyFromAssetsToStorage(context, "db/" + "GrammarTest20", DestinationFile);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				// A partial copy is dropped, so the next launch copies again.
				new File(DestinationFile).delete();
			}
		}
		
		// The helper opens the copied file, not a newly created database, because its onCreate and
		// onUpgrade are empty.
		General.dbHelper = new DBHelper(this, DestinationFile, null, 1);
		
		createMenu();
		lstList = (ListView) findViewById(R.id.lstList);
		loadData();
		
		lstList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id)
			{
				// Stored before any ad is shown, because the ad's close callback calls
				// showMenuDetail later and needs to know which row was clicked.
				selectedMenu = (MyMenuItem) lstList.getItemAtPosition(i);
				// ADS
				if (adsFlag.equals("2")){
					// The ElbeLor ad opens only when the "main_full" placement is cached. Its
					// listener then runs showMenuDetail when the ad closes or fails to open.
					if (ElbeLor.getInstance().hasCachedInterstitial("main_full")) {
						ElbeLor.getInstance().openInterstitial(ControllerActivity.this, "main_full");
					} else {
						showMenuDetail();
					}
				}else{
					// mInterstitialAd stays null until the handler has run, so a click before the
					// configuration arrives goes straight to the menu action.
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()){
						mInterstitialAd.show();
					}else{
						showMenuDetail();
					}
				}
			}

		});
		
		// Fetch the ad configuration from the remote XML and store it in preferences
		  new Thread(new Runnable() {
	            public void run() {
	                Editor edit;
	                // A missing item or ads element throws here and jumps to the outer catch. That
	                // catch wipes the stored configuration and uses code "0".
	                try {
	                        SharedPreferences pre = getSharedPreferences("configAds", MODE_PRIVATE);
	                        edit = pre.edit();
	                        URL url = new URL(getString(R.string.url_xml));
	                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	                        dbf.setExpandEntityReferences(false);
	                        DocumentBuilder db = dbf.newDocumentBuilder();
	                        Document doc = db.parse(new InputSource(url.openStream()));
	                        doc.getDocumentElement().normalize();
	                        NodeList nodeList = doc.getElementsByTagName("item");
	                        Element itemElement = (Element) nodeList.item(0);
	                        NodeList adsList = itemElement.getElementsByTagName("ads");
	                        Element adsElement = (Element) adsList.item(0);
	                        adsList = adsElement.getChildNodes();
	                        // The flag is the text of the first child node of the first ads
	                        // element inside the first item. An empty ads element makes item(0)
	                        // null and throws.
	                        adsFlag = adsList.item(0).getNodeValue();
	                        Log.v("adsFlag",adsFlag);
	                        
	                        // Each key has its own try, so a missing key stores "" without losing
	                        // the flag or the other keys.
	                        try{
	                        	NodeList sbannerKeyList = itemElement.getElementsByTagName("sbannerKey");
	                        	Element sbannerKeyElement = (Element) sbannerKeyList.item(0);
	                        	sbannerKeyList = sbannerKeyElement.getChildNodes();
	                        	sbannerKey = sbannerKeyList.item(0).getNodeValue();
	                        	Log.v("sbannerKey",sbannerKey);
	                        	edit.putString("sbannerKey", sbannerKey);
	                        } catch (Exception e) {
	                        	sbannerKey = "";
	                        	Log.v("sbannerKey",sbannerKey);
	                        	edit.putString("sbannerKey", sbannerKey);
	                        }
	                        
	                        try{
	                        	NodeList bannerKeyList = itemElement.getElementsByTagName("bannerKey");
	                        	Element bannerKeyElement = (Element) bannerKeyList.item(0);
	                        	bannerKeyList = bannerKeyElement.getChildNodes();
	                        	bannerKey = bannerKeyList.item(0).getNodeValue();
	                        	Log.v("bannerKey",bannerKey);
	                        	edit.putString("bannerKey", bannerKey);
	                        } catch (Exception e) {
	                        	bannerKey = "";
	                        	Log.v("bannerKey",bannerKey);
	                        	edit.putString("bannerKey", bannerKey);
	                        }
	                        
	                        try{
	                        	NodeList fullKeyList = itemElement.getElementsByTagName("fullKey");
	                        	Element fullKeyElement = (Element) fullKeyList.item(0);
	                        	fullKeyList = fullKeyElement.getChildNodes();
	                        	fullKey = fullKeyList.item(0).getNodeValue();
	                        	Log.v("fullKey",fullKey);
	                        	edit.putString("fullKey", fullKey);
	                        } catch (Exception e) {
	                        	fullKey = "";
	                        	Log.v("fullKey",fullKey);
	                        	edit.putString("fullKey", fullKey);
	                        }
	                        
	                        // All keys are committed together after the three lookups, then the
	                        // flag is handed to the handler.
	                        edit.putString("adsFlag", adsFlag);
	                        edit.commit();	
	                        
	                        Message m = new Message();
                			Bundle b = new Bundle();
                			b.putString("code", adsFlag);
                			m.setData(b);
                		
                			handler.sendMessage(m);
	                } catch (Exception e) {
	                	// Clearing the preferences on any failure leaves no stale keys from an
	                	// earlier launch.
	                	SharedPreferences pre = getSharedPreferences("configAds", MODE_PRIVATE);
                        edit = pre.edit();
                        edit.clear();
                        edit.commit();
	                	System.out.println("XML Pasing Excpetion = " + e);	
	                	Message m = new Message();
            			Bundle b = new Bundle();
            			b.putString("code", "0");
            			m.setData(b);
            		
            			handler.sendMessage(m);
	                }
	            }
	        }).start();
	}

	private void createMenu()
	{

		// The ids are the values showMenuDetail dispatches on. They need not follow the display
		// order; for example "41" comes before "6" and "5".
		data = new ArrayList<MyMenuItem>();

		// Level menu list

		data.add(new MyMenuItem("0", "ELEMENTARY", "279 Levels, 2800+ Questions", R.drawable.elementary));
		data.add(new MyMenuItem("1", "INTERMEDIATE", "831 Levels, 8300+ Questions", R.drawable.intermediate));
		data.add(new MyMenuItem("2", "ADVANCED", "417 Levels, 4100+ Questions", R.drawable.advanced));

		// Other app menu list
		data.add(new MyMenuItem("4", "Get Grammar Handbook App",
				"Install English Grammar Handbook app that contains helpful grammar topics.", R.drawable.grammar));
		
		data.add(new MyMenuItem("41","Daily English App",
				"Make your speaking and listening skill better. Most commonly used phrases and words in everyday situations.",
				R.drawable.conversation));

		data.add(new MyMenuItem("6", "Rate This App", "If you like this app, rate it 5 stars in Google Play",
				R.drawable.favorite));
		
		data.add(new MyMenuItem("5", "More Free English Apps","Download more freely helpful apps and rate 5 Stars to encourage our work :)", R.drawable.freeapps));
		
	}

	private void loadData()
	{
		try {
		lstList.setAdapter(new MenuAdapter(this, R.layout.row_menu, data));
		} catch (Exception e) {
		}
	}

	private void showMenuDetail()
	{
		// Does nothing when no row has been clicked yet.
		if (selectedMenu != null)
		{

			MyMenuItem pMenuItem = selectedMenu;

			// Level menu select

			if (pMenuItem.menuID == "0")
			{
				loadLevel(1);
			} else if (pMenuItem.menuID == "1")
			{
				loadLevel(2);
			} else if (pMenuItem.menuID == "2")
			{
				loadLevel(3);
			}

			// Other app menu select

			else if (pMenuItem.menuID == "5")
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:" + "Example Learning"));
				startActivity(intent);

			}

			else if (pMenuItem.menuID == "6")
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.englishtest")));

			} else if (pMenuItem.menuID == "4")
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.englishgrammar")));

			}
			else if (pMenuItem.menuID == "41")
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dailyenglishconversation")));

			}
		}
	}

	private void initInterstitialAds() 
	{
		// A new ad object is built on each call and uses fullKey as read from the XML, or "" when
		// that key was missing.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(fullKey);       
        
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad is what runs the pending menu action for the row stored in
                // selectedMenu.
                showMenuDetail();
            }
        });
        mInterstitialAd.loadAd(adRequestBuilder.build());
      }
	
	private void initInterstitialValueAds() 
	{
        Log.v("log ads","load value");
        // Starts caching "main_full". The click handler checks hasCachedInterstitial before
        // opening it.
        ElbeLor.getInstance().cacheInterstitial(this, "main_full");
        // setListener sets the ElbeLor listener, so this one handles close events for the
        // main_full placement.
        ElbeLor.getInstance().setListener(new ElbeLor.ElbeLorListener() {
			@Override
			public void onReadyToOpenInterstitial(ElbeLor vp,String placement) {

			}

			@Override
			public void onFailedToOpenInterstitial(ElbeLor vp,String placement, String error) {
				// A failed open still runs the menu action, so the click is not lost.
				showMenuDetail();
			}

			@Override
			public void onFailedToCacheInterstitial(ElbeLor vp,String placement, String error) {

			}

			@Override
			public void onClosedInterstitial(ElbeLor vp, String placement) {
				showMenuDetail();
			}

			@Override
			public void onCachedInterstitial(ElbeLor vp,String placement) {

			}

			@Override
			public void onCompleteConversion(ElbeLor vp,String placement) {

			}

			@Override
			public void onRequestedOpen(ElbeLor vp,String placement, String uri) {

			}

			@Override
			public void onRequestedPurchase(ElbeLor vp,String placement, VPPurchase purchase) {

			}

			@Override
			public void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> vpRewards) {

			}
		});
      }

	private void loadLevel(int pLevel)
	{	
		// The level number 1 to 3 travels as the "Level" extra.
		Intent intent = new Intent(this, LevelLoaderActivity.class);
		intent.putExtra("Level", pLevel);
		startActivity(intent);
	}

	/**
	 * Both streams are closed, also when the copy throws; the destination may then be a partial
	 * file.
	 */
	private void CopyFromAssetsToStorage(Context context, String SourceFile, String DestinationFile) throws IOException
	{
		// The asset stream is opened before the try, so if open throws there is nothing to close.
		InputStream IS = context.getAssets().open(SourceFile);
		OutputStream OS = null;
		try
		{
			OS = new FileOutputStream(DestinationFile);

			CopyStream(IS, OS);

			OS.flush();
		}
		finally
		{
			if (OS != null)
				OS.close();
			IS.close();
		}
	}

	private void CopyStream(InputStream Input, OutputStream Output) throws IOException
	{
		// Copies in 5120-byte chunks until read returns -1 at the end of the stream.
		byte[] buffer = new byte[5120];
		int length = Input.read(buffer);
		while (length > 0)
		{
			Output.write(buffer, 0, length);
			length = Input.read(buffer);
		}
	}
	public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing this activity, so the menu
        // stays on the back stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
	private AdView adView;
	/**
	 * Builds the smart banner with sbannerKey. The banner starts visible and onAdFailedToLoad
	 * hides it with GONE so it takes no space. The adView field lets the lifecycle methods pause,
	 * resume and destroy it.
	 */
	private void loadAd(){
		LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.adViewContainerMain);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(sbannerKey);
        
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	 adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            	adView.setVisibility(View.GONE);
            }
        });
        
        adView.setVisibility(View.VISIBLE);
        adViewContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	private class MenuAdapter extends ArrayAdapter<MyMenuItem>
	{

		private ArrayList<MyMenuItem> items;

		public MenuAdapter(Context context, int textViewResourceId, ArrayList<MyMenuItem> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when one is given and inflates row_menu only when there is
			// none.
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_menu, null);
			}
			MyMenuItem o = items.get(position);
			// A null item skips binding and returns the row unchanged.
			if (o != null)
			{
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				ImageView icon = (ImageView) v.findViewById(R.id.icon);
				tt.setText(o.text);
				bt.setText(o.desc);
				icon.setImageResource(o.iconResourceID);
			}
			return v;
		}
	}

	/**
	 * The public View parameter matches the signature a layout onClick attribute needs.
	 */
	public void share_click(View v) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.englishtest");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Let's learn English on Android with English Grammar Test from Example Learning");
		startActivity(Intent.createChooser(sharingIntent, "Share with your friends"));
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // adView is null until the handler has called loadAd, so each lifecycle method checks it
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
