/*
 * Writes room params, a group id with a null second value, to a Parcel and reads them back through
 * CREATOR, expecting an equal object. The check relies on the class's equals covering both values
 * and on the null surviving the round trip.
 */
package com.sollenex.android.live;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.sollenex.android.live.biz.home.model.LiveCommentsRoomParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveCommentsRoomParamsTest {

    @Test
    public void roomParamsSurviveTheIntentParcel() {
        LiveCommentsRoomParams params = new LiveCommentsRoomParams("group-7", null);
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes the read start at the first written value rather than at
        // the end of the data.
        parcel.setDataPosition(0);

        LiveCommentsRoomParams read = LiveCommentsRoomParams.CREATOR.createFromParcel(parcel);

        assertEquals(params, read);
        // The parcel goes back to Android's pool once it has been read.
        parcel.recycle();
    }
}
