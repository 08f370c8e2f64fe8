/*
 * Lists the stored top-up log grouped by day, and tracks the ids of entries still without a
 * settled status. loadLog reads the log, collects those ids into pendingLogIds and hands the
 * cursor to the adapter. refresh starts TopUpLogLoadTask. When the TOP_UP_LOG_STATUS broadcast
 * arrives, the receiver calls loadLog again, which recomputes the pending ids.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.Arrays;

/**
 * The past top-ups by day; refresh asks the server for the status of the pending ones.
 */
public class TopUpLogReportActivity extends Activity
{
  TopUpClient topUpClient;
  Handler handler;
  long[] pendingLogIds = new long[0];
  TopUpLogAdapter adapter;
  TopUpLogStatusReceiver receiver;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.top_up_log_report);
    handler = new Handler();
    topUpClient = TopUpClient.getInstance(this);
    adapter = new TopUpLogAdapter(this, "date");
    ((ListView)findViewById(R.id.log_list)).setAdapter(adapter);
    loadLog();
    receiver = new TopUpLogStatusReceiver(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.topup.TOP_UP_LOG_STATUS"));
  }

  protected void onResume()
  {
    super.onResume();
    handler.post(new SetLogInfoRunnable(this, ITelMobileDialerGUI.titleText));
    handler.post(new SetLogStatusRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
  }

  protected void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    super.onDestroy();
  }

  final void loadLog()
  {
    Cursor cursor = MessageDatabase.getInstance(this).getTopUpLog();
    // The array is sized for every row and then cut to the pending ones. Five rows with two
    // pending give a two-element copy.
    long[] ids = new long[cursor.getCount()];
    int count = 0;
    while (cursor.moveToNext())
    {
      int status = cursor.getInt(cursor.getColumnIndex("status"));
      // Statuses 0 and 1 count as settled. Any other value stays pending, such as the 2 that
      // TopUpResultReceiver stores for an accepted top-up.
      if ((status != 0) && (status != 1))
        ids[count++] = cursor.getLong(cursor.getColumnIndex("_id"));
    }
    pendingLogIds = Arrays.copyOf(ids, count);
    adapter.updateCursor(cursor);
  }

  public void refresh(View view)
  {
    new TopUpLogLoadTask(this).execute(new Object[0]);
  }
}
