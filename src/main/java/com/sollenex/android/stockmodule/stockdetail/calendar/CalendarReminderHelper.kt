/*
 * Adds or removes a calendar reminder for an event, after first checking read and write calendar
 * permissions through EasyPermissions. The public entry point, setCalendarReminder, checks
 * permission and then whether an event with the given id and start time exists. If the event
 * exists it is deleted; otherwise it is inserted. The actual calendar reads and writes are
 * delegated to CalendarEventHelper, and a toast is shown only when that helper reports success.
 */
package com.sollenex.android.stockmodule.stockdetail.calendar

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.stockmodule.R
import pub.devrel.easypermissions.EasyPermissions

object CalendarReminderHelper {

    fun hasCalendarPermission(context: Context): Boolean {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it may launch a
     * request, but it still returns false at once, so the caller's current action is dropped and
     * must be retried once the user grants access.
     */
    fun ensureCalendarPermission(context: Context, fragment: Fragment?): Boolean {
        return if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
            true
        } else {
            // With a null fragment no request is shown. The method then returns false without the
            // user being prompted.
            fragment?.let {
                // The result of this request comes back through the fragment's permission callback
                // and is tagged with request code 10001.
                EasyPermissions.requestPermissions(it, context.getString(R.string.stock_calendar_perm_info),
                        10001,
                        Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
            }
            false
        }
    }

    fun hasCalendarReminder(context: Context, id: String, startTime: Long): Boolean {
        return CalendarEventHelper.hasEvent(context, id, startTime)
    }

    // Toggles the reminder: removes it if it already exists, otherwise adds it.
    fun setCalendarReminder(context: Context, id: String, title: String, content: String, startTime: Long, fragment: Fragment?) {
        // When permission is missing the toggle does nothing on this call, even if a permission
        // dialog is then granted.
        if (ensureCalendarPermission(context, fragment)) {
            if (hasCalendarReminder(context, id, startTime)) {
                // Existence is checked by id and start time, but removal is requested by id alone.
                deleteCalendarReminder(context, id)
            } else {
                insertCalendarReminder(context, id, title, content, startTime)
            }
        }
    }

    private fun insertCalendarReminder(context: Context, id: String, title: String, content: String, startTime: Long) {
        try {
            // The toast is tied to addEvent's true result, and the cast requires an Activity
            // context. Any exception, including one from the cast, is logged and swallowed, so the
            // caller never sees a failure.
            if (CalendarEventHelper.addEvent(context, id, title, content, startTime, 0)) {
                SNBNoticeManager.showToast(context as Activity, 1, "已添加日历提醒")
            }
        } catch (ex: Exception) {
            LogManager.error(ex)
        }
    }

    private fun deleteCalendarReminder(context: Context, id: String) {
        try {
            // This has the same success-only toast and catch-all logging as the insert path.
            if (CalendarEventHelper.removeEvent(context, id)) {
                SNBNoticeManager.showToast(context as Activity, 1, "已删除日历提醒")
            }
        } catch (ex: Exception) {
            LogManager.error(ex)
        }
    }
}
