/*
 * Shows each plot for the driver's office, together with its queue, in an expandable list.
 * onCreate reads the office name from preferences and starts Createasync. Its background step
 * fetches the queue status and fills four parallel collections indexed by plot position, and
 * onPostExecute hands them to ExpandedlistAdapter. The back key finishes the activity.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Queue_Status extends Activity
{
	ExpandableListView exlist;
	List<String> plot_name;
	HashMap<String, List<JSONObject>> queueByKey;  //queue entries keyed by plot index
	List<String> bg_color;
	/**
	 * String form of each plot's position ("0", "1", ...), used as the keys into queueByKey.
	 */
	List<String> key;
	SharedPreferences.Editor sh1;
	SharedPreferences sh;
	WebService ws;
	String officeName;
	ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queue__status);
		plot_name = new ArrayList<String>();
		queueByKey = new HashMap<String, List<JSONObject>>();
		bg_color = new ArrayList<String>();
		 key = new ArrayList<String>();
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		sh1 = PreferenceManager.getDefaultSharedPreferences(this).edit();
		officeName=sh.getString("office_name", "");
		ws = new WebService(Queue_Status.this);
		exlist = (ExpandableListView)findViewById(R.id.List);
		new Createasync().execute();

	}

	public class Createasync extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			progress = new ProgressDialog(Queue_Status.this);
			progress.setMessage("Please wait while loading......");
			progress.setIndeterminate(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Runs off the main thread; a null array makes ar.length() throw inside the try, so
			// all collections stay empty.
			JSONArray ar=ws.queuestatus(officeName);

			try
			{
				for(Integer i=0;i<ar.length();i++)
				{
					List<JSONObject> queue = new ArrayList<JSONObject>();

					JSONObject ob=ar.getJSONObject(i);
					String p_name=ob.getString("plot_name");
					String color=ob.getString("color");
					// Only "green", in any letter case, is replaced with a hex value; other colors
					// pass through as given.
					if(color.equalsIgnoreCase("green"))
					{
						color= "#006600";
					}
					String k=i.toString();
					key.add(k);
					JSONArray jary=ob.getJSONArray("queue");
					if(jary.length()>0)
					{
						for(int j=0;j<jary.length();j++)
						{
							queue.add(jary.getJSONObject(j));
							queueByKey.put(k,queue);
						}
					}
					else
					{
						// A plot with an empty queue gets a single null entry, so its list is
						// never empty and readers of it meet null.
						queue.add(null);
						queueByKey.put(k,queue);
					}
					plot_name.add(p_name);
					bg_color.add(color);
				}
			}
			catch (Exception e)
			{
				// An exception ends parsing; plots handled before it stay in the collections.
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Void unused)
		{
			// Runs on the main thread after the background step ends, so the collections are
			// complete before the adapter reads them.
			progress.cancel();
	        ExpandedlistAdapter adapter = new ExpandedlistAdapter(Queue_Status.this,plot_name,bg_color,queueByKey,key);
			exlist.setAdapter(adapter);
			super.onPostExecute(unused);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.queue__status, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		// After finish() the default key handling still runs.
		return super.onKeyDown(keyCode, event);
	}
}
