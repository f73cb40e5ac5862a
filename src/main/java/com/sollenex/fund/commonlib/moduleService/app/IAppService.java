/*
 * Declares app-level hooks: URL handling for an activity, several string keys and a channel id,
 * and two boolean feature switches.
 */
package com.sollenex.fund.commonlib.moduleService.app;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public interface IAppService {
    boolean handleUrl(String mUrl, Activity context);

    String getSobotKey();

    String getSobotSkillSet();

    String getBuglyId();

    String getChannelId();

    boolean showSelfSelect();

    boolean showSNS();
}
