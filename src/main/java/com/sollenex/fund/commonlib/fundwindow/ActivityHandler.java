/*
 * Tracks activities that report their lifecycle here, as a singleton list of records that pair
 * each activity with a foreground or background state, plus the last base activity and host
 * activity handed in. Creation adds a record at the front marked foreground, a stop marks it
 * background, a base-activity resume marks it foreground again, and destruction drops the record.
 * Lookups compare activity references, and adding removes any existing record for that instance
 * first.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.app.Activity;

import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.DJHostActivity;
import com.sollenex.fund.commonlib.FundMainActivity;

import java.util.ArrayList;

public class ActivityHandler {

    public enum ActivityState {
        FOREGROUND,
        BACKGROUND,
    }

    private static class ActivityRecord {
        Activity activity;
        ActivityState state;
    }

    /**
     * Newest record first, since additions insert at index 0; the FundMainActivity lookup relies
     * on that order.
     */
    public ArrayList<ActivityRecord> activityRecords = new ArrayList<>();
    private BaseActivity baseActivity;
    private DJHostActivity hostActivity;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityHandler INSTANCE = new ActivityHandler();

    private ActivityHandler(){
    }

    public static ActivityHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The record added here already starts foreground; markForeground then finds that same record
     * and sets it again.
     */
    public void onActivityCreated(Activity activity) {
        addActivityRecord(activity);
        markForeground(activity);
    }

    public void onActivityDestroying(Activity activity) {

    }
    public void onActivityDestroyed(Activity activity) {
        removeActivityRecord(activity);
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }
    /**
     * Also replaces the stored base activity, so after a resume it points at the resumed activity
     * rather than the last one created.
     */
    public void onBaseActivityResumed(BaseActivity baseActivity) {
        markForeground(baseActivity);
        this.baseActivity = baseActivity;
    }
    public void onActivityStarted(Activity activity) {
    }
    /**
     * Only a stop moves a record to background; a pause leaves it foreground.
     */
    public void onActivityStopped(Activity activity) {
        markBackground(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * Without a record, e.g. for an activity already destroyed or never created through this
     * handler, this only logs and changes nothing.
     */
    public void markForeground(Activity activity) {
        ActivityRecord activityRecord = findActivityRecord(activity);
        if (activityRecord == null) {
            Logger.d("ActivityHandler", " is this activity oncreate of this activity has remove ? ");
            return;
        }

        activityRecord.state = ActivityState.FOREGROUND;
    }

    public void markBackground(Activity activity) {
        ActivityRecord activityRecord = findActivityRecord(activity);
        if (activityRecord == null) {
            Logger.d("ActivityHandler", " is this activity oncreate of this activity has remove ? ");
            return;
        }

        activityRecord.state = ActivityState.BACKGROUND;
    }

    private void addActivityRecord(Activity activity) {
        // Re-adding an instance moves its record to the front with a fresh foreground state
        // instead of keeping two records.
        if (findActivityRecord(activity) != null) {
            // activity is already recorded, drop the stale record first
            removeActivityRecord(activity);
        }
        ActivityRecord activityRecord = new ActivityRecord();
        activityRecord.activity = activity;
        activityRecord.state = ActivityState.FOREGROUND; // by default created activity should be in foreground
        activityRecords.add(0, activityRecord);
    }

    private void removeActivityRecord(Activity activity) {
        ActivityRecord activityRecord = findActivityRecord(activity);
        if (activityRecord == null) return;

        activityRecords.remove(activityRecord);
    }

    /**
     * Compares by reference, not equals, and returns the first match or null when absent.
     */
    private ActivityRecord findActivityRecord(Activity activity) {
        for (ActivityRecord r : activityRecords) {
            if (r.activity == activity) return r;
        }
        return null;
    }

    @Deprecated
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setHostActivity(DJHostActivity hostActivity) {
        LogManager.INSTANCE.debug("host activity create: " + hostActivity.getClass().getSimpleName());
        this.hostActivity = hostActivity;
    }
    public DJHostActivity getHostActivity() {
        return hostActivity;
    }


    @Deprecated
    public FundMainActivity getFundMainActivity() {
        // Scans newest first, so it returns the most recently created FundMainActivity still
        // recorded, or null if none is.
        for (ActivityRecord r : activityRecords) {
            if (r.activity instanceof FundMainActivity) {
                return (FundMainActivity) r.activity;
            }
        }
        return null;
    }


    /**
     * Unlike setHostActivity, which logs on every call, passing the current host again neither
     * logs nor assigns.
     */
    public void updateHostActivity(DJHostActivity newValue) {
        // only print when changed
        if (this.hostActivity != newValue ) {
            LogManager.INSTANCE.debug("host activity create: " + newValue.getClass().getSimpleName());
            this.hostActivity = newValue;
        }
    }

}
