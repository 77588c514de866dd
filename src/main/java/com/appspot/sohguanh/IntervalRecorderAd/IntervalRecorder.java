/*
 * Lets the user set up a recording schedule and turns it into alarms: start and end times of day,
 * an interval in minutes, a recording duration, a folder, a repeating flag and seven weekday
 * flags. init fills the widgets from the saved instance Bundle if there is one, otherwise from the
 * Node read through IntervalRecorderStore, and starts rotating the banner ads. Saving checks the
 * inputs, cancels the previous schedule through cancelAlarmIfAny, sets one AlarmManager alarm per
 * interval step, records each step as an AlarmNode, sends a broadcast two seconds later and stores
 * a new Node. The m_* fields are the state shared by the widget listeners, the time dialogs and
 * saveAndSetAlarm; after a successful save an interstitial ad may be shown, rationed by
 * showInterstitialAd.
 */
package com.appspot.sohguanh.IntervalRecorderAd;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.apptracker.android.track.AppTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Calendar;
import java.util.Random;

public class IntervalRecorder extends Activity {
	/**
	 * Also names the SharedPreferences file that init hands to IntervalRecorderStore, so changing
	 * it loses the stored schedule.
	 */
	public static String TAG = "IntervalRecorder";
	
	private static final int PICK_RINGTONE_REQUEST = 1;

	private Button m_btnStartTime;
	private Button m_btnEndTime;
	private Button m_btnFolder;
	private Button m_btnSave;
	private Button m_btnCancel;
	private Button m_btnExit;
	
	private ToggleButton m_btnMon;
	private ToggleButton m_btnTue;
	private ToggleButton m_btnWed;
	private ToggleButton m_btnThu;
	private ToggleButton m_btnFri;
	private ToggleButton m_btnSat;
	private ToggleButton m_btnSun;
	
	/**
	 * Request code for the folder picker; onActivityResult only handles results that carry it.
	 */
	public static int FILE_FOLDER_REQUEST = 1;
		
	private TextView m_lblStartTime;
	private TextView m_lblEndTime;
	private TextView m_lblFolder;

	private EditText m_editIntervalX;
	private EditText m_editRecDuration;
		
	private CheckBox m_chkRepeating;
	
	private ScrollView m_scrollview;	
	private LinearLayout m_scrollLayout;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to decide whether the picked time
	 * sets the start or the end.
	 */
	private static int START_TIME_DIALOG_ID=1;
	private static int END_TIME_DIALOG_ID=2;
		
	private AlarmManager		m_alarmManager;
	private IntervalRecorderStore	m_store;
	private Resources		m_resources;
	
	private LinearLayout m_llTime;
	private LinearLayout m_llIntervalDuration;
	private LinearLayout m_llFolder;
	private LinearLayout m_llRepeat;
	private LinearLayout m_llBottom;
	
	private Animation m_animSlideInLeft;
	private Animation m_animSlideOutLeft;	
	private Animation m_animSlideInRight;
	private Animation m_animSlideOutRight;	
	private Animation m_animSlideInUp;
	
	private AdView adView;
    private Banner adView2;
    private AppBrainBanner adView3;
    
    private com.startapp.android.publish.ads.banner.Banner adView5;
		
	/**
	 * Wall-clock milliseconds of the last interstitial granted by showInterstitialAd; loadAdCnt
	 * counts the grants made by this activity instance and is never reset here.
	 */
	private long loadAdTime;
	private static int INTERSTITIAL_AD_MAX = 5; // Max 5 Interstitial Ad for every 5 mins if criteria met (INTERSTITIAL_AD_SPAN)
	private static int INTERSTITIAL_AD_SPAN = 300; // This is the span in seconds
	private int loadAdCnt;	
	
	/**
	 * Handler and Runnable that swap the banners every 15 seconds; onDestroy removes the callback
	 * so the chain stops.
	 */
	private Handler m_handler;
	private Runnable m_runnable;
	
	/**
	 * Times are minutes since midnight, hour*60+minute, so 13:45 is 825; the time dialogs keep
	 * them within 0..1439.
	 */
	private int m_startTimeInMinutes;
	private int m_endTimeInMinutes;
	/**
	 * Only refreshed from the edit box in saveAndSetAlarm; the two-character digit filter limits
	 * it to 0..99.
	 */
	private int	m_intervalX;
	private boolean m_repeating;
	/**
	 * Last folder returned by the picker; saveAndSetAlarm refuses to schedule while it is null or
	 * empty.
	 */
	private String m_selectedFolder;
	private int m_recDuration;
	/**
	 * Seven 1/0 flags, index 0 for Monday through 6 for Sunday, kept in step with the toggle
	 * buttons and passed on as the mon..sun extras and Node fields.
	 */
	private int[] daysPicked;
		
	private InterstitialAd interstitial;
	private com.mobfox.sdk.interstitialads.InterstitialAd mobfoxInterstitial;
	
	// Accepts digits only
	class MyFilter implements InputFilter
	{
		public MyFilter() 
		{
			
		}

	    /**
	     * Returning null keeps the inserted text as typed, returning "" drops it. A deletion has
	     * an empty source, which fails the pattern, but replacing nothing with "" still lets the
	     * deletion through. Pasting "1a" is dropped whole, not trimmed to "1".
	     */
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	    {
	        try
	        {
	            // Spanned text from a keyboard is read as plain text too.
	            String newVal = source.subSequence(start, end).toString();
	    		if (newVal.matches("^\\d+$"))
	    			return null;
	    		else
	    			return "";
	        } 
	        catch (IndexOutOfBoundsException ioobe) 
	        {
	        	return "";
	        } 
	        catch (NullPointerException npe)
	        {
	        	return "";
	        } 
	        catch (Exception e)
	        {
	        	return "";
	        } 
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The SDK setup runs before setContentView, and init runs after it because init looks up
		// every view with findViewById.
		super.onCreate(savedInstanceState);
		
	    StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
	    StartAppAd.disableSplash();
	    
		AppTracker.startSession(getApplicationContext(), "YOUR_APPTRACKER_API_KEY");
		
        setContentView(R.layout.main);
        
        init(savedInstanceState);
   	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
        super.onSaveInstanceState(savedInstanceState);
        
        // The keys must match the ones init reads back. Interval and duration come from the
        // fields, which are only updated from the edit boxes when the user saves.
        savedInstanceState.putInt("startTime",m_startTimeInMinutes);
        savedInstanceState.putInt("endTime",m_endTimeInMinutes);
        savedInstanceState.putInt("intervalX",m_intervalX);
        savedInstanceState.putBoolean("repeating", m_chkRepeating.isChecked());
        savedInstanceState.putString("folder", m_selectedFolder);
        savedInstanceState.putInt("recDuration", m_recDuration);
        savedInstanceState.putIntArray("daysPicked", daysPicked);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Field restoration already happens in init from the Bundle given to onCreate; this only
        // calls the superclass.
        super.onRestoreInstanceState(savedInstanceState);
    }	
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
		// The banner view is paused and resumed along with the activity.
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		adView.resume();
	}
	
	@Override
	public void onDestroy()
	{
		// The rotation is stopped before adView is destroyed, so a pending run cannot touch a
		// destroyed view; the store is closed last.
		if (m_handler != null)
			m_handler.removeCallbacks(m_runnable);
		adView.destroy();
		super.onDestroy();
		if (m_store != null)
			m_store.close();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean res = super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the ones onOptionsItemSelected tests for.
		menu.add(0, 0, 0, m_resources.getString(R.string.about));
		menu.add(0, 1, 0, m_resources.getString(R.string.exit));
	    return res;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // The superclass result is returned whichever item was chosen.
	    boolean res= super.onOptionsItemSelected(item);
	    
	    if (item.getItemId()==0)
	    {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.aboutMsg));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			builder.show();
	    }
	    else if (item.getItemId()==1)
			finish();
	    return res;
	}

	/**
	 * Reads the stored Node before looking up the views so each widget can be filled. For each
	 * value the saved Bundle takes priority over the Node; with neither, the field keeps its
	 * default (0, false or null) and its label is left unchanged.
	 */
	private void init(Bundle savedInstanceState)
	{		
		m_animSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		m_animSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		m_animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		m_animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		m_animSlideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
	    	    
	    m_resources = getResources();
		m_alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		m_store = new IntervalRecorderStore(getSharedPreferences(TAG,MODE_PRIVATE),this);
		
		// Null when nothing has been stored, which sends every value below to its default.
		Node node = m_store.getFromStore();

		m_scrollview = (ScrollView)findViewById(R.id.scrollView);
		m_btnStartTime = (Button)findViewById(R.id.btnStartTime);
		m_btnStartTime.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{

				showDialog(START_TIME_DIALOG_ID);
			}
		});
		m_lblStartTime = (TextView)findViewById(R.id.txtStartTime);
		
		if (savedInstanceState!=null)
		{
	        m_startTimeInMinutes = savedInstanceState.getInt("startTime");
			// The label shows HHMM, for example 825 gives "1345" and 65 gives "0105".
			m_lblStartTime.setText(String.format("%02d%02d", m_startTimeInMinutes/60, m_startTimeInMinutes%60));			
		}
		else if (node!=null)
		{
	        m_startTimeInMinutes = node.m_startTimeInMinutes;
			m_lblStartTime.setText(String.format("%02d%02d", m_startTimeInMinutes/60, m_startTimeInMinutes%60));
		}
		
		
		m_btnEndTime = (Button)findViewById(R.id.btnEndTime);
		m_btnEndTime.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				showDialog(END_TIME_DIALOG_ID);
			}
		});
		m_lblEndTime = (TextView)findViewById(R.id.txtEndTime);

		if (savedInstanceState!=null)
		{
	        m_endTimeInMinutes = savedInstanceState.getInt("endTime");
			m_lblEndTime.setText(String.format("%02d%02d", m_endTimeInMinutes/60, m_endTimeInMinutes%60));			
		}
		else if (node!=null)
		{
	        m_endTimeInMinutes = node.m_endTimeInMinutes;
			m_lblEndTime.setText(String.format("%02d%02d", m_endTimeInMinutes/60, m_endTimeInMinutes%60));
		}

		m_editIntervalX = (EditText)findViewById(R.id.txtIntervalX);
		// Digits only, at most two characters, so the box holds 0..99.
		m_editIntervalX.setFilters(new InputFilter[] { new MyFilter(), new InputFilter.LengthFilter(2) }); 
		
		if (savedInstanceState!=null)
		{
	        m_intervalX = savedInstanceState.getInt("intervalX");
			m_editIntervalX.setText(String.valueOf(m_intervalX),BufferType.EDITABLE);
		}
		else if (node!=null)
		{
	        m_intervalX = node.m_intervalX;
			m_editIntervalX.setText(String.valueOf(m_intervalX),BufferType.EDITABLE);
		}
		
		m_chkRepeating = (CheckBox)findViewById(R.id.chkRepeating);
		
		if (savedInstanceState!=null)
		{
	        m_repeating = savedInstanceState.getBoolean("repeating");
	        m_chkRepeating.setChecked(m_repeating);	        
		}
		else if (node!=null)
		{
	        m_repeating = node.m_repeating;
	        m_chkRepeating.setChecked(m_repeating);
		}
		
		
		
		m_btnFolder = (Button)findViewById(R.id.btnFolder);
		m_btnFolder.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Opens the folder picker; its answer arrives in onActivityResult under
				// FILE_FOLDER_REQUEST.
				Intent intent = new Intent();
				intent.setClass(IntervalRecorder.this, IntervalRecorderFolder.class);
				intent.putExtra("fileFolder", "");
				intent.putExtra("fileMode", 1);
				startActivityForResult(intent, FILE_FOLDER_REQUEST);				
			}
		});
		
		m_lblFolder = (TextView)findViewById(R.id.txtFolder);

		if (savedInstanceState!=null)
		{
	        m_selectedFolder = savedInstanceState.getString("folder");
			m_lblFolder.setText(m_selectedFolder);
		}
		else if (node!=null)
		{
	        m_selectedFolder = node.m_folder;
			m_lblFolder.setText(m_selectedFolder);
		}
		
		m_editRecDuration = (EditText)findViewById(R.id.txtRecDuration);
		m_editRecDuration.setFilters(new InputFilter[] { new MyFilter(), new InputFilter.LengthFilter(2) }); 
		
		if (savedInstanceState!=null)
		{
		    m_recDuration = savedInstanceState.getInt("recDuration");
			m_editRecDuration.setText(String.valueOf(m_recDuration),BufferType.EDITABLE);			
		}
		else if (node!=null)
		{
	        m_recDuration = node.m_recDuration;
			m_editRecDuration.setText(String.valueOf(m_recDuration),BufferType.EDITABLE);
		}
		
		m_btnSave = (Button)findViewById(R.id.btnSave);
		m_btnSave.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				saveAndSetAlarm();				
			}
		});

		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				cancelAlarmIfAny(true);			
			}
		});

		m_btnExit = (Button)findViewById(R.id.btnExit);
		m_btnExit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// A Bundle without the array, or no stored Node, means all seven days are on.
		if (savedInstanceState!=null)
		{
			int[] days = savedInstanceState.getIntArray("daysPicked");
			if (days!=null)
	            daysPicked = days;
			else
				daysPicked = new int[] {1,1,1,1,1,1,1};
		}
		else if (node!=null)
			daysPicked = new int[] {node.m_mon,node.m_tue,node.m_wed,node.m_thu,node.m_fri,node.m_sat,node.m_sun};
		else
			daysPicked = new int[] {1,1,1,1,1,1,1};
		
		
		m_btnMon = (ToggleButton)findViewById(R.id.btnMon);
		// setChecked runs before the listener is attached, so the initial state does not go
		// through it; a 0 leaves the button in its layout state.
		if (daysPicked[0]==1)
			m_btnMon.setChecked(true);
		// Each listener writes only its own index of daysPicked, which saveAndSetAlarm reads at
		// save time.
		m_btnMon.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[0] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[0] = 0;
		    	}
			}
		});
		
		m_btnTue = (ToggleButton)findViewById(R.id.btnTue);
		if (daysPicked[1]==1)
			m_btnTue.setChecked(true);
		m_btnTue.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[1] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[1] = 0;
		    	}
			}
		});
		
		m_btnWed = (ToggleButton)findViewById(R.id.btnWed);
		if (daysPicked[2]==1)
			m_btnWed.setChecked(true);
		m_btnWed.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[2] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[2] = 0;
		    	}
			}
		});
		
		m_btnThu = (ToggleButton)findViewById(R.id.btnThu);
		if (daysPicked[3]==1)
			m_btnThu.setChecked(true);
		m_btnThu.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[3] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[3] = 0;
		    	}
			}
		});
		
		m_btnFri = (ToggleButton)findViewById(R.id.btnFri);
		if (daysPicked[4]==1)
			m_btnFri.setChecked(true);
		m_btnFri.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[4] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[4] = 0;
		    	}
			}
		});
		
		m_btnSat = (ToggleButton)findViewById(R.id.btnSat);
		if (daysPicked[5]==1)
			m_btnSat.setChecked(true);
		m_btnSat.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[5] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[5] = 0;
		    	}
			}
		});
		
		m_btnSun = (ToggleButton)findViewById(R.id.btnSun);
		if (daysPicked[6]==1)
			m_btnSun.setChecked(true);
		m_btnSun.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
		    	{
					daysPicked[6] = 1;
		    	}
		    	else
		    	{
		    		daysPicked[6] = 0;
		    	}
			}
		});

		// Rows slide in from alternating sides and the bottom bar from below.
		m_llTime = (LinearLayout)findViewById(R.id.llTime);
		m_llTime.startAnimation(m_animSlideInLeft);
		
		m_llIntervalDuration = (LinearLayout)findViewById(R.id.llIntervalDuration);
		m_llIntervalDuration.startAnimation(m_animSlideInRight);		

		m_llFolder = (LinearLayout)findViewById(R.id.llFolder);
		m_llFolder.startAnimation(m_animSlideInLeft);		
		
		m_llRepeat = (LinearLayout)findViewById(R.id.llRepeat);
		m_llRepeat.startAnimation(m_animSlideInRight);
		
		m_llBottom = (LinearLayout)findViewById(R.id.llBottom);
		m_llBottom.startAnimation(m_animSlideInUp);
		
		// Keeps the soft keyboard closed when the screen opens, even though edit boxes are
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);					

		// Banners form two pairs, adView with adView5 and adView2 with adView3; one of each pair
		// is visible at a time.
		adView = (AdView)findViewById(R.id.adView);
		adView2 = (Banner)findViewById(R.id.adView2);
		adView3 = new AppBrainBanner(this);	
		
		adView5 = new com.startapp.android.publish.ads.banner.Banner(this);
				
		// adView5 and adView3 are built in code and centred in the rlTop and rlBottom containers.
		RelativeLayout top = (RelativeLayout)findViewById(R.id.rlTop);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(adView5, rp);
		
		RelativeLayout bottom = (RelativeLayout)findViewById(R.id.rlBottom);
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp2.addRule(RelativeLayout.CENTER_IN_PARENT);		
		bottom.addView(adView3, rp2);		
		
		// Starting with one visible and one GONE in each pair is what lets the runnable swap them.
		adView.setVisibility(View.VISIBLE);
		adView5.setVisibility(View.GONE);
		
		adView2.setVisibility(View.VISIBLE);
		adView3.setVisibility(View.GONE);		
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
        adView2.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
        adView2.setRefresh(10);
        adView2.load();
        
        // Swap the visible banners every 15 seconds
        m_handler = new Handler();
		// Swaps the visible member of each pair, then reposts itself, so the chain runs until
		// onDestroy removes it. If neither member of a pair is visible, that pair is left alone. A
		// NullPointerException skips the repost and ends the rotation.
		m_runnable = new Runnable()
		{
			public void run() 
			{
				try
				{
					if (adView.getVisibility()==View.VISIBLE)
					{
						adView.setVisibility(View.GONE);
						adView5.setVisibility(View.VISIBLE);
					}
					else if (adView5.getVisibility()==View.VISIBLE)
					{
						adView5.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);
					}
					
					if (adView2.getVisibility()==View.VISIBLE)
					{
						adView2.setVisibility(View.GONE);
						adView3.setVisibility(View.VISIBLE);
					}
					else if (adView3.getVisibility()==View.VISIBLE)
					{
						adView3.setVisibility(View.GONE);
						adView2.setVisibility(View.VISIBLE);
					}					
	
					m_handler.postDelayed(m_runnable, 15000);				
				}
				catch(NullPointerException npe)
				{
					
				}
			}
		};
		// The first swap happens 15 seconds after init.
		m_handler.postDelayed(m_runnable, 15000);
		AppBrain.init(this);        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{		
		// The folder strings are joined with <br> for the label while m_selectedFolder keeps only
		// the last one; for {"/a","/b"} the label shows two lines and "/b" is used. A result
		// without the array clears the label but leaves m_selectedFolder as it was.
		if (requestCode==FILE_FOLDER_REQUEST)
		{
			if (data!=null)
			{
				String[] aryFileInputFolder = data.getStringArrayExtra("fileFolder");
				if (aryFileInputFolder!=null)
				{
					StringBuffer buffer = new StringBuffer();
					for (String folder : aryFileInputFolder)
					{
						buffer.append(folder+"<br>");
						m_selectedFolder = folder; 
					}
					m_lblFolder.setText(Html.fromHtml(buffer.toString()));
				}
				else
				{
					m_lblFolder.setText("");
				}
			}			
		}
	}
		
	/**
	 * Both pickers open at the current time in 12-hour mode. showDialog caches dialogs by id, so
	 * this runs once per id and later opens reuse that dialog.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		final Calendar c = Calendar.getInstance();
	    	int hour = c.get(Calendar.HOUR_OF_DAY);
	    	int minute = c.get(Calendar.MINUTE);	    	

	    	if (id==START_TIME_DIALOG_ID)
	    	{
	    		TimePickerDialog.OnTimeSetListener onStartTimeSet = new TimePickerDialog.OnTimeSetListener()
	    		{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
				{
					// For 7:30 PM the picker gives 19 and 30, which stores 1170 and shows "1930".
					m_startTimeInMinutes = (hourOfDay * 60) + minute;
					m_lblStartTime.setText(String.format("%02d%02d", hourOfDay, minute));					
				}
	    		};
	    	
	    		return new TimePickerDialog(this, onStartTimeSet, hour, minute, false);
	    	}
	    	else if (id==END_TIME_DIALOG_ID)
	    	{
	    		TimePickerDialog.OnTimeSetListener onEndTimeSet = new TimePickerDialog.OnTimeSetListener()
	    		{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
				{
					m_endTimeInMinutes = (hourOfDay * 60) + minute;
					m_lblEndTime.setText(String.format("%02d%02d", hourOfDay, minute));					
				}
	    		};
	    	
	    		return new TimePickerDialog(this, onEndTimeSet, hour, minute, false);
	    	}
	    
	    return null;
	}
	
	/**
	 * Undoes the stored schedule. It clears the alarm store, sends the reminder broadcast, then
	 * rebuilds each step's PendingIntent with the same component, action and request code that
	 * saveAndSetAlarm used and cancels it. AlarmManager matches on the intent's action and
	 * component, not its extras. With start 600, end 720 and interval 30 there are 4 steps, with
	 * actions "0" to "3".
	 */
	private void cancelAlarmIfAny(boolean showDialog)
	{
		m_store.deleteFromAlarmStore("1",null);
		
		sendIntent();
		
		Node node = m_store.getFromStore();
		
		// Without a stored Node nothing is cancelled and no dialog appears. When saveAndSetAlarm
		// calls this, the Node still describes the previous schedule, since the new one is stored
		// afterwards.
		if (node!=null)
		{
			int timeDiff = Math.abs(node.m_startTimeInMinutes - node.m_endTimeInMinutes);
			if (timeDiff>0 && node.m_intervalX > 0)
			{
				// Same integer division that saveAndSetAlarm uses, so the count of cancelled steps
				// equals the count that was scheduled.
				int rangeInterval = timeDiff/node.m_intervalX;
			    
				for(int i = 0; i < rangeInterval; i++)
				{
					Intent intent = new Intent(this, IntervalRecorderReceiver.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(String.valueOf(i));
					
					Bundle extras = new Bundle();
					extras.putInt("startTime", node.m_startTimeInMinutes);
					extras.putInt("endTime", node.m_endTimeInMinutes);
					extras.putInt("intervalX", node.m_intervalX);
					extras.putBoolean("repeating", node.m_repeating);
					extras.putString("folder",node.m_folder);
					extras.putInt("recDuration", node.m_recDuration);
					
					intent.putExtras(extras);
					
					PendingIntent sender = PendingIntent.getActivity(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					
					m_alarmManager.cancel(sender);
				}
			}
		
			if (showDialog)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(m_resources.getString(R.string.app_name));
				builder.setMessage(m_resources.getString(R.string.cancel_success));
				builder.setCancelable(false);
				builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	}
	
	private void sendIntent()
	{
		// Calendar is lenient, so second 58 plus 2 becomes second 0 of the next minute.
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, c.get(Calendar.SECOND)+2); // From now, 2 seconds delay
		
		Intent intent = new Intent(IntervalRecorderProvider.INTERVALREMINDER_ACTION);
		// FLAG_CANCEL_CURRENT replaces any earlier pending broadcast of this action. It has the
		// same request code as the step alarms but is a broadcast, not an activity PendingIntent,
		// so it is a separate PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);		
		m_alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
	}	
		
	/**
	 * True once the start time has been reached today, in whole minutes: at 10:15 (615) a start of
	 * 600 or 615 gives true and 630 gives false.
	 */
	private boolean scheduleNextDay()
	{
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
    	int minute = c.get(Calendar.MINUTE);

    	int time = (hour * 60) + minute;
    	
    	return m_startTimeInMinutes <= time;
	}
	
	/**
	 * Checks run in this order: equal times, end before start, empty or zero interval, interval
	 * longer than the span, empty or zero duration, missing folder. Each failure shows its own
	 * message and schedules nothing. Past the first two checks end is after start, so timeDiff is
	 * end minus start.
	 */
	private void saveAndSetAlarm() 
	{
		int timeDiff = Math.abs(m_startTimeInMinutes - m_endTimeInMinutes);
		if (timeDiff==0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.error1));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			builder.show();				
		}
		else if (m_endTimeInMinutes < m_startTimeInMinutes)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.error6));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			builder.show();	
		}
		else 
		{
			String intervalXString = m_editIntervalX.getText().toString();
			
			// An empty box counts as 0, which triggers the interval error; the filter leaves only
			// digits, which parseInt accepts.
			if ("".equalsIgnoreCase(intervalXString))
				m_intervalX = 0;
			else
				m_intervalX = Integer.parseInt(intervalXString);
			
			if (m_intervalX == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(m_resources.getString(R.string.app_name));
				builder.setMessage(m_resources.getString(R.string.error2));
				builder.setCancelable(false);
				builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				builder.show();
			} 
			else
			{
				// An interval longer than the span would give zero steps below.
				if (m_intervalX > timeDiff)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.error3));
					builder.setCancelable(false);
					builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					
					builder.show();
				}
				else
				{
					String recDurationString = m_editRecDuration.getText().toString();
					
					if ("".equalsIgnoreCase(recDurationString)) 
						m_recDuration = 0;
					else
						m_recDuration = Integer.parseInt(recDurationString);
					
					if (m_recDuration == 0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(m_resources.getString(R.string.app_name));
						builder.setMessage(m_resources.getString(R.string.error5));
						builder.setCancelable(false);
						builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						});
						builder.show();									
					}
					else
					{						
						if (m_selectedFolder != null && !"".equalsIgnoreCase(m_selectedFolder)) // must input a folder
						{
							// Decided from the clock before anything is cancelled or scheduled,
							// and applies to every step below.
							boolean scheduleNextDay = scheduleNextDay();
							
							cancelAlarmIfAny(false);
								
							// Steps fall at start+(i+1)*interval, so none at the start itself.
							// With 600 to 720: interval 30 gives 630, 660, 690 and 720; interval
							// 50 gives 650 and 700, and the remaining 20 minutes get no alarm.
							int rangeInterval = timeDiff/m_intervalX;
							int minimumTime = Math.min(m_startTimeInMinutes, m_endTimeInMinutes);
						        
							for(int i = 0; i < rangeInterval; i++)
							{
								int scheduledTime = ((i+1)*m_intervalX)+minimumTime;								
								// Taken afresh for each alarm, so the day added below is added once.
								final Calendar c = Calendar.getInstance();
								
								// Only the first step is flagged "Y"; each record holds its index
								// and its minute of day.
								AlarmNode node = new AlarmNode(((i== 0) ? "Y":"N"), i, scheduledTime);
								m_store.putToAlarmStore(node);
									
								// Step 690 becomes 11:30:00 today. When scheduleNextDay is true,
								// every step moves to tomorrow, including steps still ahead today.
								c.set(Calendar.HOUR_OF_DAY, scheduledTime/60);
								c.set(Calendar.MINUTE, scheduledTime%60);
								c.set(Calendar.SECOND, 0);
								
								if (scheduleNextDay)
									c.add(Calendar.DATE, 1);
									
								Intent intent = new Intent(this, IntervalRecorderReceiver.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The action is the step index, which keeps each step's
								// PendingIntent separate even though all share request code
								// 192837; cancelAlarmIfAny rebuilds the same ones.
								intent.setAction(String.valueOf(i));
									
								Bundle extras = new Bundle();
								extras.putInt("startTime", m_startTimeInMinutes);
								extras.putInt("endTime", m_endTimeInMinutes);
								extras.putInt("intervalX", m_intervalX);
								extras.putBoolean("repeating", m_chkRepeating.isChecked());
								extras.putString("folder",m_selectedFolder);
								extras.putInt("recDuration", m_recDuration);
								extras.putInt("mon", daysPicked[0]);
								extras.putInt("tue", daysPicked[1]);
								extras.putInt("wed", daysPicked[2]);
								extras.putInt("thu", daysPicked[3]);
								extras.putInt("fri", daysPicked[4]);
								extras.putInt("sat", daysPicked[5]);
								extras.putInt("sun", daysPicked[6]);
									
								intent.putExtras(extras);
									
								PendingIntent sender = PendingIntent.getActivity(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
								m_alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);		
							}
							
							// Sent after the alarms are set, like the one in cancelAlarmIfAny.
							sendIntent();
								
							// Stored after scheduling so that the next cancelAlarmIfAny and the
							// next init see this schedule.
							Node node = new Node(m_startTimeInMinutes, m_endTimeInMinutes, m_intervalX, m_chkRepeating.isChecked(), m_selectedFolder, m_recDuration, daysPicked[0],daysPicked[1],daysPicked[2],daysPicked[3],daysPicked[4],daysPicked[5],daysPicked[6]);
							m_store.putToStore(node);	
								
							// The confirmation text depends on whether the steps were moved to
							// tomorrow.
							if (scheduleNextDay)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(m_resources.getString(R.string.app_name));
								builder.setMessage(m_resources.getString(R.string.save_success2));
								builder.setCancelable(false);
								builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
									}
								});
								builder.show();		
							}
							else
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(m_resources.getString(R.string.app_name));
								builder.setMessage(m_resources.getString(R.string.save_success));
								builder.setCancelable(false);
								builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
									}
								});
								builder.show();		
							}

							showAd(showInterstitialAd());
						} 
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(m_resources.getString(R.string.app_name));
							builder.setMessage(m_resources.getString(R.string.error4));
							builder.setCancelable(false);
							builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							});
							
							builder.show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The first call grants an ad at once and starts the clock. Later calls grant one only when at
	 * least INTERSTITIAL_AD_SPAN seconds have passed since the last grant, and never after
	 * INTERSTITIAL_AD_MAX grants. Saves at 0 s, 100 s and 320 s get ads at 0 s and 320 s.
	 */
	private boolean showInterstitialAd()
	{
		boolean showAd = false;
		
		if (loadAdCnt < INTERSTITIAL_AD_MAX)
		{
			if (loadAdCnt == 0)
			{
				loadAdTime = System.currentTimeMillis();
				loadAdCnt += 1;
				showAd = true;
			}
			else
			{
				long currentTime = System.currentTimeMillis();
				// Elapsed time is truncated to whole seconds, so 299.9 s still counts as 299 and
				// is refused.
				int interval = (int) ((currentTime-loadAdTime)/1000);
				if (interval >= INTERSTITIAL_AD_SPAN)
				{
					loadAdTime = currentTime;
					loadAdCnt += 1;
					showAd = true;
				}
			}
		}
		
		return showAd;
	}
	
	private void showAd(boolean showAd)
	{
		if (showAd)
		{
			Random r = new Random( );
			// nextInt(4) gives 0..3 with equal odds, picking one of four ad paths.
			int adType = r.nextInt(4);
			
			if (adType == 0)
			{
				AppTracker.loadModule(getApplicationContext(), "inapp");
			}
			else if (adType == 1)
			{
				StartAppAd.showAd(this);
			}
			else if (adType == 2)
			{
				// The interstitial is shown from the loaded callback; if loading fails, the empty
				// failure callback means nothing is shown.
				mobfoxInterstitial = new com.mobfox.sdk.interstitialads.InterstitialAd(this);
	            mobfoxInterstitial.setListener(new InterstitialAdListener() {
					
					@Override
					public void onInterstitialShown(com.mobfox.sdk.interstitialads.InterstitialAd ad) {
					}
					
					@Override
					public void onInterstitialLoaded(com.mobfox.sdk.interstitialads.InterstitialAd ad) {
						ad.show();
					}
					
					@Override
					public void onInterstitialFinished() {
					}
					
					@Override
					public void onInterstitialFailed(
							com.mobfox.sdk.interstitialads.InterstitialAd ad,
							Exception e) {
					}
					
					@Override
					public void onInterstitialClosed(com.mobfox.sdk.interstitialads.InterstitialAd ad) {
					}
					
					@Override
					public void onInterstitialClicked(com.mobfox.sdk.interstitialads.InterstitialAd ad) {
					}
				});
	            mobfoxInterstitial.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
	            mobfoxInterstitial.load();
			}
			else if (adType == 3)
			{
				// This path only shows its interstitial while the activity is finishing.
				if (isFinishing())
					AppBrain.getAds().showInterstitial(this);				
			}
		}
	}
}
