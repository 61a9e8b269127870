/*
 * Shows a splash layout and logs any intent extras to standard output. A background thread then
 * waits about 2.5 seconds, starts one of two actions named by intent action strings, and finishes.
 * The sweep action is chosen only when the launch time falls inside a fixed window and the default
 * preference sweepLaunched is false. Otherwise the clear-splash action is started with the current
 * intent's extras copied across. onNewIntent replaces the stored intent, so a thread that wakes
 * afterwards forwards the newer extras.
 */
package com.symetra.esrb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings("SpellCheckingInspection")
public class SplashScreenActivity extends Activity
{



	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		
		// Captured once here, so the window test uses creation time, not the time the thread
		// wakes.
		Calendar cl = Calendar.getInstance();
		
		final Calendar start = new GregorianCalendar();
		start.setTimeZone(TimeZone.getTimeZone("GMT-4"));	
		start.set(2011, 10, 7, 9, 59); // Nov 07, 2011 09:59 AM
		
		final Calendar end = Calendar.getInstance();
		end.set(2011, 11, 23, 9, 59); // Dec 23, 2011 09:59 AM
		end.setTimeZone(TimeZone.getTimeZone("GMT-4"));
		
		final Calendar current_time = cl;
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference reads as false, which counts as the sweep not yet launched.
        final Boolean validate = new Boolean(prefs.getBoolean("sweepLaunched", false));
    		      		
        // Log any intent extras
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            System.out.println("SPLASH EXTRAS");
            System.out.println(intent);
            System.out.println(extras);
            if (extras!=null) {
                // Loop through associated data and print the keys and values
                Set<String> keys = extras.keySet();
                for (String key: keys) {
                    System.out.println(key);
                    System.out.println(extras.get(key));
                }

                if (getIntent().hasExtra("data")) {
                    System.out.println("====================================");
                }
                else {
                    System.out.println("-------------------------------------");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		Thread splash = new Thread()
		{
			@Override
			public void run()
			{
				Intent intent;
				try
				{
					// finally guarantees navigation and finish even if the sleep is interrupted.
					sleep(2500);
				} catch (Exception ignored) {
				} finally
                {
					// Both bounds are exclusive, so a time exactly equal to start or end takes the
					// clear-splash branch.
					if (current_time.after(start) && current_time.before(end) && !validate)
					{
						intent = new Intent("com.symetra.esrb.STARTSWEEP");
						startActivity(intent);
						finish();
					} else
					{
						intent = new Intent("com.symetra.esrb.CLEARSPLASH");
                        // getIntent is read at wake-up, after any onNewIntent replacement.
                        Bundle extras = getIntent().getExtras();
                        if(extras != null)
                            intent.putExtras(extras);

						startActivity(intent);
						finish();
					}
				}
			}
		};
		
		splash.start();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls, including the splash thread's, see it
        // instead of the launching one.
        setIntent(intent);

        try {
            Intent newIntent = getIntent();
            Bundle extras = newIntent.getExtras();
            System.out.println("SPLASH EXTRAS NEW INTENT");
            System.out.println(newIntent);
            System.out.println(extras);
            if (getIntent().hasExtra("message")) {
                System.out.println("====================================");
            }
            else {
                System.out.println("-------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
