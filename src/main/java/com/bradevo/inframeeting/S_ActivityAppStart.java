/*
 * Launcher activity that decides where the app goes on each start. onCreate resets S_Define's
 * shared state, installs a process-wide crash handler, starts S_TaskService and publishes its
 * handler as S_Define.gLauncherHandler. If a main activity already exists, it hands that
 * activity's resume control to its own through assign instead of forwarding the launch intent.
 * onNewIntent blocks a new launch while a panel activity exists; otherwise it starts
 * S_ActivityMain, passing on a VIEW uri or the SMS, ZZG and ZZG_NOTIFY extras. onResume reopens
 * the last class recorded by the resume control, whose list is kept through the handler's 301/302
 * messages, while 303 or a crash ends all activities.
 */
package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityAppStart extends Activity
{
	/**
	 * Holds the activity classes reported through the handler; onResume asks it for the class to
	 * reopen.
	 */
	private S_ResumeControl gResumeControl = new S_ResumeControl();
	/**
	 * True when onResume should reopen the last recorded activity. onCreate sets it only when a
	 * main activity already exists, and every onResume sets it at its end, so the first resume
	 * after a fresh launch skips the reopen.
	 */
	boolean fStartMainActivity = false;

	/**
	 * Set once by terminateAll, so later calls do nothing and onResume no longer reopens
	 * activities.
	 */
	boolean m_bTerminated = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		S_Define.Reset();

		setContentView(R.layout.activity_app_start);

		// Installed for every thread in the process, so an uncaught exception anywhere ends in
		// handleUncaughtException, which logs it and kills the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				handleUncaughtException(thread, e);
			}
		});

		startService(new Intent(this, S_TaskService.class));
		S_Define.setAppVersion(this);

		uPushService_GcmListener.stopNotification(this);

		// Lets any code holding S_Define.gLauncherHandler send the 301, 302 and 303 messages
		// handled at the end of this class.
		S_Define.gLauncherHandler=mMainHandler;
		// With a main activity already present, the launch intent is not forwarded;
		// fStartMainActivity makes the first onResume reopen the last recorded class instead.
		if( S_Define.gMainActivity != null )
		{
			fStartMainActivity = true;
			gResumeControl.assign( ((S_ActivityMain)S_Define.gMainActivity).gResumeControl );
		}
		else
		{
			// On a fresh start the launch intent goes through the same routing as intents
			// delivered later to this activity.
			onNewIntent(getIntent());
		}
	}
    @Override
    protected void onNewIntent(Intent intent)
	{
		// While a panel activity exists, no main screen is started and the user only gets a
		// message with the current room id.
		if( S_Define.gPanelActivity != null )
		{
			// The two branches differ only in which string resource formats the room id.
			if( S_Define.isMyMento() || S_Define.isCNT() )
			{
				S_Define.showMessage(this.getString(R.string.mymento_already_room_in, S_Define.gCurRoomId));
			}
			else
			{
				S_Define.showMessage(this.getString(R.string.already_room_in, S_Define.gCurRoomId));
			}
		}
		else
		{
			if( S_Define.gMainActivity != null )
			{
			}
			Intent doMain = new Intent(this, S_ActivityMain.class);
			if( intent != null )
			{
				// A VIEW intent passes only its uri on; any other intent passes only the three
				// known extras.
				if( Intent.ACTION_VIEW.equals(intent.getAction()) )
				{
					Uri uri = intent.getData();
					String url = uri.toString();
					// The link goes on as the main screen's data, which reads its room and pass.
					doMain.setData(uri);
					S_Define.showMessage(this, "URL >>> "+url);
				}
				else
				{
					Bundle extras = intent.getExtras();
					if( extras != null )
					{
						String smsMessage = extras.getString("SMS");
						String zzgMessage = extras.getString("ZZG");
						String zzgNotify  = extras.getString("ZZG_NOTIFY");
						extras.getString(S_Define.appName());

						// An empty or missing extra is simply not put on the outgoing intent, so
						// the main screen cannot tell the two apart.
						if( !S_MjUtil.isEmpty(smsMessage) )
						{
							doMain.putExtra("SMS", smsMessage);
						}

						if( !S_MjUtil.isEmpty(zzgMessage) )
						{
							doMain.putExtra("ZZG", zzgMessage);
						}

						if( !S_MjUtil.isEmpty(zzgNotify) )
						{
							doMain.putExtra("ZZG_NOTIFY", zzgNotify);
						}
					}
				}
			}

			startActivity(doMain);
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Right after onCreate forwarded the launch intent the main screen is already on its way.
		if( !m_bTerminated && fStartMainActivity )
		{
			// Null means no class is recorded, and nothing is started.
			Class oLastClass = gResumeControl.getLastActivityClass();
			if( oLastClass != null )
			{
				Intent doAct = new Intent(S_ActivityAppStart.this, oLastClass);
				startActivity(doAct);
			}
		}
		// Set after the check, so each resume after the first one reopens the last recorded
		// activity.
		fStartMainActivity = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

    /**
     * Ends the app's activities once; later calls stop at the m_bTerminated check. Before
     * finishing, it asks the system to kill the package's background processes and clears focus
     * from the current view.
     */
    private void terminateAll()
	{
		if( !m_bTerminated )
		{
			m_bTerminated = true;

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses(getPackageName());
			View current = getCurrentFocus();
			if (current != null)
			{
				current.clearFocus();
			}
			// API 21 and up call finishAffinity directly, 16 to 20 post it to the UI thread, and
			// older versions finish the panel, main and launcher activities one by one.
			if( Build.VERSION.SDK_INT >= 21 )
			{
				finishAffinity();
			}
			else if( Build.VERSION.SDK_INT >= 16 )
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						finishAffinity();
					}
				});
			}
			else
			{
				if (S_Define.gPanelActivity != null)
				{
					S_Define.gPanelActivity.finish();
				}

				if (S_Define.gMainActivity != null)
				{
					S_Define.gMainActivity.finish();
				}

				finish();
			}
		}
    }

    /**
     * Writes the stack trace plus device and firmware details to a file, then interrupts the
     * thread, ends the activities and kills the process. A failure while writing is only printed
     * and does not stop the shutdown.
     */
    public void handleUncaughtException(Thread thread, Throwable e)
	{
        String LINE_SEPARATOR = S_Constant.CRLF;
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        String xStackTrace = stackTrace.toString();
        String xErrorMsg =
                "************ CAUSE OF ERROR ************\n\n" + xStackTrace +
                "\n************ DEVICE INFORMATION ***********\n" +
                "Brand: " + Build.BRAND + LINE_SEPARATOR +
                "Device: " + Build.DEVICE + LINE_SEPARATOR +
                "Model: " + Build.MODEL + LINE_SEPARATOR +
                "Id: " + Build.ID + LINE_SEPARATOR +
                "Product: " + Build.PRODUCT + LINE_SEPARATOR +
                "\n************ FIRMWARE ************\n" +
                "SDK: " + Build.VERSION.SDK + LINE_SEPARATOR +
                "Release: " + Build.VERSION.RELEASE + LINE_SEPARATOR +
                "Incremental: " + Build.VERSION.INCREMENTAL + LINE_SEPARATOR;

        try
		{
            // Logs go into an errorlog folder under the app's private files directory, created on
            // first use.
            String strFolder = getFilesDir() + "/errorlog";
            File folder = new File(strFolder);
            if (!folder.exists()) folder.mkdirs();

            // The millisecond timestamp keeps file names apart across crashes; the file is opened
            // in append mode, so a name clash adds to the existing file instead of replacing it.
            String strDate = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            String strLog = strFolder + "/critical_" + S_Constant.g_strCriticalErrorID + "_" + strDate + ".txt";

            BufferedWriter bw = new BufferedWriter(new FileWriter(strLog, true));
            try
			{
                bw.write(xErrorMsg);
            }
			finally
			{
                // Closing in finally releases the file even when write throws.
                bw.close();
            }
        }
		catch (Exception ee)
		{
            ee.printStackTrace();
        }

        thread.interrupt();
        terminateAll();
        // Killing its own process ends the app even while the activities above are still
        // finishing.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	// 303: terminate everything, 301/302: add/remove a class in the stopped-activity list
	public Handler mMainHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message)
		{
			// Any other what value is ignored but still reported as handled by returning true.
			if( message.what == 303 )
			{
				terminateAll();
			}
			else if( message.what == 301 )
			{
				// message.obj must be a Class here and for 302, or the cast throws.
				gResumeControl.addStopedClass((Class)message.obj);
			}
			else if( message.what == 302 )
			{
				gResumeControl.removeStopedClass((Class)message.obj);
			}

			return true;
		}
	});
}
