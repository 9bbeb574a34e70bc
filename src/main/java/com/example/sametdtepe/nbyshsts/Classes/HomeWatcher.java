/*
 * Turns the system's close-system-dialogs broadcast into listener calls. startWatch registers a
 * receiver on the given context. Each broadcast whose "reason" extra is "homekey" calls
 * onHomePressed, and one whose reason is "recentapps" calls onHomeLongPressed.
 */
package com.example.sametdtepe.nbyshsts.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Catches presses of the home and recent-apps keys through the system dialogs broadcast, which the
 * activity's onKeyDown never sees.
 */
public class HomeWatcher
{
    public interface OnHomePressedListener
    {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context mContext;
    private OnHomePressedListener mListener;

    public HomeWatcher(Context context)
    {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener)
    {
        mListener = listener;
    }

    public void startWatch()
    {
        mContext.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String reason = intent.getStringExtra("reason");
                // The listener is read on every broadcast, so it can be set or replaced after
                // startWatch. A broadcast with no listener, no reason or any other reason, such as
                // "lock", does nothing.
                if (mListener == null || reason == null) return;
                if (reason.equals("homekey")) mListener.onHomePressed();
                else if (reason.equals("recentapps")) mListener.onHomeLongPressed();
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
