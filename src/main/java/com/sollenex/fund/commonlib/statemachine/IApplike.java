/*
 * Kept from code shrinking; declares callbacks for create and stop.
 */
package com.sollenex.fund.commonlib.statemachine;

import androidx.annotation.Keep;

@Keep
public interface IApplike {

    void onCreate();

    void onStop();
}
