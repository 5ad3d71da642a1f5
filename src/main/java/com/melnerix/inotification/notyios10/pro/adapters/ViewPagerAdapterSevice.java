/*
 * Builds a two-page pager. Page 0 shows the current weekday and date, plus today's and tomorrow's
 * calendar events, and page 1 shows a grid of notification models. instantiateItem inflates each
 * page and keeps the page-0 views in fields, then starts LoadEventsTask, whose background step
 * fills the two event lists and whose main-thread step shows either each list or its empty
 * placeholder. Every click that opens a calendar screen also calls sendMessage. Each notification
 * dismissal is reported through the EventClickCallBack before the shared model list is changed.
 */
package com.melnerix.inotification.notyios10.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.NotificationServiceStatusBariNoty;
import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.callbacks.EventClickCallBack;
import com.melnerix.inotification.notyios10.pro.models.EventCalendarModel;
import com.melnerix.inotification.notyios10.pro.models.NotificationModel;
import com.melnerix.inotification.notyios10.pro.ultils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewPagerAdapterSevice extends PagerAdapter {
    View view;
    private EventClickCallBack eventClickCallBack;
    private Context mContext;
    /**
     * This is the same list object the caller passed in, and removals and clear-all change it in
     * place, so the caller's reference sees those changes too.
     */
    private ArrayList<NotificationModel> mModelList;
    /**
     * Filled by setDateTime: tv_dayofweek gets the weekday name with a trailing comma and tv_day
     * gets the abbreviated month and two-digit day.
     */
    TextView tv_day, tv_dayofweek;
    /**
     * Like listEventToday, this is reset to an empty list in instantiateItem and then replaced by
     * LoadEventsTask before onPostExecute reads it.
     */
    List<EventCalendarModel> listEventTomorrow;
    private TextView tv_noEvent, tv_noEventTomorrow;
    private ListView lvEventToday, lvEventTomorrow;
    private List<EventCalendarModel> listEventToday;
    private EventCalendarAdapter eventTodayAdapter, eventTomorrowAdapter;
    GridViewAdapter adapter;
    GridView gridView;
    /**
     * Placeholder layouts shown in place of the matching ListView when that day has no events.
     */
    private LinearLayout lnl_today, lnl_tomorrow;
    private Intent intent;
    private SharedPreferences sharedPreferences;
    /**
     * Loads both event lists off the main thread and then binds them on the main thread, writing
     * and reading the outer class's list and view fields, so it must only run after page 0's views
     * have been assigned.
     */
    class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No view is touched here because this step runs on a worker thread; only the two list
            // fields are replaced.
            listEventToday = Utility.readCalendarEventToday(mContext);
            listEventTomorrow = Utility.readCalendarEventToMorow(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so changing views is allowed here. An empty
            // list shows the placeholder and hides the ListView; otherwise a new
            // EventCalendarAdapter is bound, replacing any earlier one.
            if (listEventToday.size() == 0) {
                lnl_today.setVisibility(View.VISIBLE);
                lvEventToday.setVisibility(View.GONE);
            } else {
                lnl_today.setVisibility(View.GONE);
                lvEventToday.setVisibility(View.VISIBLE);
                eventTodayAdapter = new EventCalendarAdapter(listEventToday, mContext);
                lvEventToday.setAdapter(eventTodayAdapter);
                lvEventToday.setFocusableInTouchMode(false);
                lvEventToday.setFocusable(false);
                lvEventToday.setSelected(false);
            }
            if (listEventTomorrow.size() == 0) {
                lnl_tomorrow.setVisibility(View.VISIBLE);
                lvEventTomorrow.setVisibility(View.GONE);
            } else {
                lnl_tomorrow.setVisibility(View.GONE);
                lvEventTomorrow.setVisibility(View.VISIBLE);
                eventTomorrowAdapter = new EventCalendarAdapter(listEventTomorrow, mContext);
                lvEventTomorrow.setAdapter(eventTomorrowAdapter);
                lvEventTomorrow.setFocusableInTouchMode(false);
                lvEventTomorrow.setFocusable(false);
                lvEventTomorrow.setSelected(false);
            }
        }
    }


    /**
     * Only stores references; no view exists until the pager calls instantiateItem.
     */
    public ViewPagerAdapterSevice(Context mContext, ArrayList<NotificationModel> modelList, EventClickCallBack eventClickCallBack) {
        this.mModelList = modelList;
        this.mContext = mContext;
        this.eventClickCallBack = eventClickCallBack;
    }

    /**
     * Inflates page 0 (date and events) or page 1 (notification grid), attaches it to the
     * container and returns the same View object as the page key. Positions other than 0 and 1
     * fall through and return null, but getCount limits the pager to those two.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resId = 0;
        View view = null;
        switch (position) {
            case 0:
                resId = R.layout.fragment_note;
                // Inflated with a null parent because the view is attached by hand with addView
                // below.
                view = inflater.inflate(resId, null);
                tv_dayofweek = (TextView) view.findViewById(R.id.tv_dayofweek);
                tv_day = (TextView) view.findViewById(R.id.tv_day);
                lvEventToday = (ListView) view.findViewById(R.id.lv_event_today);
                lvEventTomorrow = (ListView) view.findViewById(R.id.lv_event_tomorrow);
                TextView text_calendar = (TextView) view.findViewById(R.id.text_calendar);
                lnl_today = (LinearLayout) view.findViewById(R.id.lnl_today);
                lnl_tomorrow = (LinearLayout) view.findViewById(R.id.lnl_tomorrow);
                tv_noEvent = (TextView) view.findViewById(R.id.tv_noEvent);
                tv_noEventTomorrow = (TextView) view.findViewById(R.id.tv_noEventTomorrow);

                sharedPreferences=mContext.getSharedPreferences("SAVE",Context.MODE_PRIVATE);
                Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontsan.otf");
                text_calendar.setTypeface(type);
                tv_dayofweek.setTypeface(type);
                tv_day.setTypeface(type);
                tv_noEvent.setTypeface(type);
                tv_noEventTomorrow.setTypeface(type);
                // The lists start empty so they are non-null before LoadEventsTask replaces them.
                listEventToday = new ArrayList<>();
                listEventTomorrow = new ArrayList<>();
                intent = new Intent(mContext, NotificationServiceStatusBariNoty.class);
                lvEventToday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast assumes the ListView's adapter returns EventCalendarModel
                        // items; the event id from it is appended to the calendar events URI.
                        EventCalendarModel eventRow = (EventCalendarModel) parent.getItemAtPosition(position);
                        // Open the selected event in the calendar app
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("content://com.android.calendar/events/" + eventRow.getIdEvent());
                        intent.setData(uri);
                        // Each of these flags is a separate bit, so adding them gives the same
                        // value as OR-ing them. NEW_TASK is needed when mContext is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY +
                                Intent.FLAG_ACTIVITY_SINGLE_TOP +
                                Intent.FLAG_ACTIVITY_NEW_TASK +
                                Intent.FLAG_ACTIVITY_CLEAR_TOP +
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        mContext.startActivity(intent);
                        sendMessage();
                    }
                });
                // Must come after tv_dayofweek and tv_day are looked up above, since setDateTime
                // writes to them.
                setDateTime();
                // Tapping the "no event" text opens the calendar's insert screen for a new event.
                tv_noEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        sendMessage();
                    }
                });
                tv_noEventTomorrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        sendMessage();
                    }
                });
                lvEventTomorrow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EventCalendarModel eventRow = (EventCalendarModel) parent.getItemAtPosition(position);
                        // Open the selected event in the calendar app
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("content://com.android.calendar/events/" + eventRow.getIdEvent());
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY +
                                Intent.FLAG_ACTIVITY_SINGLE_TOP +
                                Intent.FLAG_ACTIVITY_NEW_TASK +
                                Intent.FLAG_ACTIVITY_CLEAR_TOP +
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        mContext.startActivity(intent);
                        sendMessage();
                    }
                });
                view.findViewById(R.id.btn_calendar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open the calendar editor for a new event
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY +
                                Intent.FLAG_ACTIVITY_SINGLE_TOP +
                                Intent.FLAG_ACTIVITY_NEW_TASK +
                                Intent.FLAG_ACTIVITY_CLEAR_TOP +
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        mContext.startActivity(intent);
                        sendMessage();
                    }
                });
                // The task is started only after every page-0 view field and listener is set,
                // because onPostExecute uses those fields; the event lists appear once it
                // finishes.
                new LoadEventsTask().execute();

                // The pager expects instantiateItem to attach the view itself; destroyItem removes
                // the same object later.
                collection.addView(view, 0);
                break;
            case 1:
                resId = R.layout.fragment_noti;
                view = inflater.inflate(resId, null);
                gridView = (GridView) view.findViewById(R.id.gridView);
                TextView tv_nullnoti = (TextView) view.findViewById(R.id.tv_nullnoti);
                TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                Typeface type_noti = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontsan.otf");
                tv_nullnoti.setTypeface(type_noti);
                tv_cancel.setTypeface(type_noti);
                // With a null list the page stays as inflated, with no adapter and no listeners,
                // and only a debug line is logged.
                if (mModelList != null) {
                    if (mModelList.size() == 0) {
                        gridView.setVisibility(View.GONE);
                        tv_nullnoti.setVisibility(View.VISIBLE);
                        tv_cancel.setVisibility(View.GONE);
                        tv_nullnoti.setText(mContext.getResources().getString(R.string.no_noti));
                    } else {
                        gridView.setVisibility(View.VISIBLE);
                        tv_cancel.setVisibility(View.VISIBLE);
                        tv_nullnoti.setVisibility(View.GONE);
                    }
                    // The Remove callback gets the grid position, reports the removal, then
                    // updates the list and the empty state.
                    adapter = new GridViewAdapter(mContext, mModelList,
                            new GridViewAdapter.RemoveNoti() {
                                @Override
                                public void Remove(int position) {
                                    // Below Lollipop the numeric id is sent, turned into a string
                                    // by concatenation; from Lollipop on the key string is sent
                                    // instead.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        eventClickCallBack.eventClickListenner(true, mModelList.get(position).getIdNoty() + "");
                                    } else {
                                        eventClickCallBack.eventClickListenner(true, mModelList.get(position).getKeyNoty());
                                    }
                                    // Removal comes after the callback because the callback reads
                                    // the item at this position, which removing first would shift
                                    // or drop.
                                    mModelList.remove(position);
                                    adapter.notifyDataSetChanged();
                                    gridView.setSelected(false);
                                    // When the last item goes, the grid and the clear-all text are
                                    // hidden and the "no notification" text is shown.
                                    if (mModelList.size() == 0) {
                                        gridView.setVisibility(View.GONE);
                                        tv_cancel.setVisibility(View.GONE);
                                        tv_nullnoti.setVisibility(View.VISIBLE);
                                        tv_nullnoti.setText(mContext.getResources().getString(R.string.no_noti));
                                    }
                                }
                            });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "clear_all_notipro" is sent in the key slot, and the receiver treats
                            // that string as "clear everything", not as a key.
                            eventClickCallBack.eventClickListenner(true, "clear_all_notipro");
                            // The list was handed to the adapter when it was built, so clearing it
                            // and notifying leaves the grid empty.
                            mModelList.clear();
                            adapter.notifyDataSetChanged();
                            gridView.setSelected(false);
                            gridView.setVisibility(View.GONE);
                            tv_cancel.setVisibility(View.GONE);
                            tv_nullnoti.setVisibility(View.VISIBLE);
                            tv_nullnoti.setText(mContext.getResources().getString(R.string.no_noti));
                        }
                    });
                    // The adapter is set only after the clear-all listener exists, and focus and
                    // selection are turned off as for the event lists.
                    gridView.setAdapter(adapter);
                    gridView.setFocusableInTouchMode(false);
                    gridView.setFocusable(false);
                    gridView.setSelected(false);
                } else {

                    Log.d("Notification", "null cmnr");
                }
                collection.addView(view, 0);
                break;

        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Fixed at two pages, which matches the two cases in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the View object itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter returns POSITION_UNCHANGED, so a data-set change on the pager does
        // not recreate either page.
        return super.getItemPosition(object);
    }

    /**
     * Builds "day/month/year" from the current Calendar fields, parses it back into a Date, and
     * formats the weekday and the month-day text. For the 5th of the third month, Calendar.MONTH
     * returns 2, so month becomes 3 and the string is 5/3/ followed by the year.
     */
    private void setDateTime() {
        Calendar c = Calendar.getInstance();
        int dayOfmonth = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        month = month + 1;
        int year = c.get(Calendar.YEAR);
        String input_date = dayOfmonth + "/" + month + "/" + year;
        // The parse accepts single-digit day and month such as "5/3" even though the pattern is
        // dd/MM; month is 1-based here, matching the +1 above.
        SimpleDateFormat format_input = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date_format = format_input.parse(input_date);
            // "EEEE" gives the full weekday name and "MMM"/"dd" the abbreviated month and
            // zero-padded day, both in the device locale, for example "Mar 05".
            String dayOfTheWeek = (String) DateFormat.format("EEEE", date_format);
            tv_dayofweek.setText(dayOfTheWeek + ",");
            String stringMonth = (String) DateFormat.format("MMM", date_format);
            String day = (String) DateFormat.format("dd", date_format);
            tv_day.setText(stringMonth + " " + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a local broadcast with action "closeNotification" within this app's process; its
     * receiver is registered elsewhere.
     */
    private void sendMessage() {
        Intent intent = new Intent("closeNotification");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
