package com.sollenex.android.community.timeline.provider;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonParser;
import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.community.model.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The new-user card of the timeline shows the banner that a timeline item carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineNewUserCardProviderTest {

    @Test
    public void theCardShowsTheBannerParsedFromTheTimelineItem() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.SNB_Theme);
        Status status = new Status();
        StatusUtil.applyExtras(status, new JsonParser().parse("{\"timelineNewUser\":{\"title\":\"Welcome\","
                + "\"subTitle\":\"Follow three people\",\"describe\":\"Start here\",\"button\":\"Go\","
                + "\"imageUrl\":\"\",\"imageUrl_night\":\"\"}}").getAsJsonObject());

        View card = LayoutInflater.from(activity).inflate(R.layout.timeline_new_user_card, null);
        new TimelineNewUserCardProvider(activity, 1).bind(new BaseViewHolder(card), status, 0);

        assertEquals("Welcome", ((TextView) card.findViewById(R.id.tv_card_title)).getText().toString());
        assertEquals("Follow three people", ((TextView) card.findViewById(R.id.tv_card_subtitle)).getText().toString());
        assertEquals("Go", ((TextView) card.findViewById(R.id.tv_card_btn)).getText().toString());
    }
}
