/*
 * Adds, finds and deletes reminder events in the device calendar through the CalendarContract
 * content provider, tagging each event with a caller-supplied key string. addEvent first resolves
 * a calendar id, reusing the first calendar with contributor access or else inserting the app's
 * own calendar as a sync adapter, and then inserts a ten-minute event followed by one alert
 * reminder. The key is written into each event's EXDATE column, and removeEvent and hasEvent find
 * events by comparing that column with the key. All methods are static and share only the constant
 * URIs and account fields. Each returns false when the context is null or a provider call yields
 * nothing usable.
 */
package com.sollenex.android.stockmodule.stockdetail.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEventHelper {

    /**
     * Provider URIs are kept as strings and parsed with Uri.parse on every use.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";
    /**
     * Name, display name and account identity are used only when insertCalendar creates the app's
     * own calendar; the account pair is also appended to the insert URI as query parameters.
     */
    private static String calendarName = "股票日历";
    private static String accountName = "calendar@stockapp.example";
    private static String accountType = "com.android.stockapp";
    private static String calendarDisplayName = "股票日历";


    /**
     * Returns the id of the first writable calendar the provider lists. The app's own calendar is
     * created only when none exists. Returns -1 when neither step yields an id.
     */
    private static int findCalendarId(Context context) {
        // An existing writable calendar is preferred, so the app's calendar is created only when
        // the provider lists none with contributor access.
        int id = queryCalendarId(context);
        if (id >= 0)
            return id;

        // After a successful insert, the id is read back through queryCalendarId rather than taken
        // from the insert result, so the returned id is whichever contributor-level calendar comes
        // first at that point.
        long calendarId = insertCalendar(context);
        if (calendarId >= 0)
            return queryCalendarId(context);

        return -1;
    }

    /**
     * Only calendars with at least contributor access are selected, of any account, and the first
     * row wins. Returns -1 for a null cursor or when no such calendar exists.
     */
    private static int queryCalendarId(Context context) {
        // CAL_ACCESS_CONTRIBUTOR is the lowest level that allows writing events, so the >= filter
        // keeps calendars with contributor, editor, owner or root access.
        String selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
        String[] selectionArgs = new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, selection, selectionArgs, null);
        try {
            if (cursor == null) {
                return -1;
            }
            int count = cursor.getCount();
            if (count > 0) {
                // Only the first row is read; when several calendars are writable, the provider's
                // default order decides which one is used.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                return cursor.getInt(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Creates a visible, synced, owner-level calendar under the fixed account in the device's
     * default time zone. Returns the new row id parsed from the result URI, or -1 when the
     * provider returns null.
     */
    private static long insertCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The calendars table accepts inserts only from a sync adapter, so CALLER_IS_SYNCADAPTER
        // and the account name and type must be present on the URI.
        Uri calendarUri = Uri.parse(calendarsUri)
                .buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }


    /**
     * Inserts an event that starts at time (epoch milliseconds) and lasts ten minutes in the
     * calendar chosen by findCalendarId, then attaches one alert reminder dayBefore days ahead.
     * Returns true only when both the event row and the reminder row are inserted; it returns
     * false for a null context, no usable calendar, or a null insert result.
     */
    public static boolean addEvent(Context context, String key, String title, String description, long time, int dayBefore) {
        if (context == null) {
            return false;
        }

        int calId = findCalendarId(context);
        if (calId < 0)
            return false;

        // 开始时间
        Calendar mCalendar = Calendar.getInstance();
        // The round trip through Calendar leaves the millisecond value unchanged, so start equals
        // time.
        mCalendar.setTimeInMillis(time);
        long start = mCalendar.getTime().getTime();

        // 结束时间
        mCalendar.setTimeInMillis(10 * 60 * 1000 + start);
        long end = mCalendar.getTime().getTime();

        // 事件
        ContentValues event = new ContentValues();
        // The key is stored in EXDATE, the column that removeEvent and hasEvent compare against;
        // the description is stored as the event location.
        event.put(CalendarContract.Events.EXDATE, key);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.EVENT_LOCATION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The event time zone is fixed to Asia/Shanghai, independent of the device zone used when
        // the calendar was created.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);

        if (newEvent != null) {
            // 提醒
            ContentValues reminders = new ContentValues();
            // The reminder is linked to the event through the id at the end of the URI that the
            // event insert returned.
            reminders.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            // MINUTES is days times 1440: dayBefore = 2 gives 2880, an alert two days before the
            // start, and 0 gives an alert at the start.
            reminders.put(CalendarContract.Reminders.MINUTES, dayBefore * 24 * 60);  // 提前n天
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            // Success depends on the reminder insert; if only that insert fails, the event row
            // stays in the calendar and false is returned.
            return context.getContentResolver().insert(Uri.parse(remindersUri), reminders) != null;
        }

        return false;
    }

    /**
     * Scans every event row and deletes each one whose EXDATE equals key, so several events added
     * with the same key are all removed. Returns true once the scan finishes, including when
     * nothing matched. Returns false for a null context, a null cursor, a delete that returns -1,
     * or any exception, which is logged.
     */
    public static boolean removeEvent(Context context, String key) {
        if (context == null) {
            return false;
        }

        // No selection is passed, so the matching happens row by row in Java rather than in the
        // provider.
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        try {
            if (cursor == null) {
                return false;
            }

            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int columnIndex = cursor.getColumnIndex(CalendarContract.Events.EXDATE);
                    String keyValue = cursor.getString(columnIndex);
                    // A null or empty key matches no row, so nothing is deleted for it.
                    if (!TextUtils.isEmpty(key) && key.equals(keyValue)) {
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                        // Each match is deleted through its own id URI while the cursor is still
                        // open, and the loop then continues to look for further matches.
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows == -1) {
                            return false;
                        }
                    }
                    cursor.moveToNext();
                }
            }

            return true;
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports whether an event instance whose EXDATE equals key falls in the window from one day
     * before time to one day after it. Returns false for a null context, a null cursor, an empty
     * key, no match, or any exception, which is logged.
     */
    public static boolean hasEvent(Context context, String key, long time) {
        if (context == null) {
            return false;
        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        long mid = mCalendar.getTime().getTime();

        // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int; for time = 1,000,000,000,000
        // the window runs from 999,913,600,000 to 1,000,086,400,000.
        mCalendar.setTimeInMillis(mid - 24 * 3600 * 1000);
        long begin = mCalendar.getTime().getTime();

        mCalendar.setTimeInMillis(mid + 24 * 3600 * 1000);
        long end = mCalendar.getTime().getTime();

        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.EXDATE,
                    CalendarContract.Instances.DTSTART};

            // Instances.query expands events, including recurring ones, into occurrences that
            // overlap begin..end; EXDATE is in the projection so the key can be read from each
            // row.
            cursor = CalendarContract.Instances.query(context.getContentResolver(), projection, begin, end);

            if (cursor == null) {
                return false;
            }

            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Events.EXDATE and Instances.EXDATE name the same column, so the index lookup
                    // resolves against this projection.
                    int columnIndex = cursor.getColumnIndex(CalendarContract.Events.EXDATE);
                    String keyValue = cursor.getString(columnIndex);
                    // Returns on the first match; the remaining rows are not read.
                    if (!TextUtils.isEmpty(key) && key.equals(keyValue)) {
                        return true;
                    }
                    cursor.moveToNext();
                }
            }

            return false;
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
