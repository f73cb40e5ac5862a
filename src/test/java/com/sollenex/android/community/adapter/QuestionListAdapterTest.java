/*
 * Renders one answered question through QuestionListAdapter.getView and checks the question text,
 * the answer text, the answerer's screen name and the hidden image view in the row it builds.
 */
package com.sollenex.android.community.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Question;
import com.sollenex.fund.djbasiclib.utils.ImageCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** An answered question's row: the question, then the answer with its author. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListAdapterTest {

    @Test
    public void rowShowsTheQuestionAndItsAnswer() {
        // A started activity gives the inflater a real window context for the row layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme); // the community screens' theme
        // the image loader as the app starts it (AppLifecycleManager)
        ImageLoader.getInstance().init(ImageCacheUtil.buildImageLoaderConfig(activity));
        // The question is parsed with the app's Gson instance, so it goes through the same field
        // mapping as server data; the answer JSON carries no image, which is what the vImage check
        // below relies on.
        Question question = GsonHolder.GsonProvider.get().fromJson("{\"description\":\"Buy now?\",\"answer\":"
                + "{\"id\":3,\"description\":\"Wait a week\",\"created_at\":1700000000000,\"user\":{\"id\":6,\"screen_name\":\"carol\"}}}", Question.class);
        QuestionListAdapter adapter = new QuestionListAdapter(activity);
        adapter.setItems(new ArrayList<>(Collections.singletonList(question)));

        // A null convertView makes the adapter inflate a fresh row, and the FrameLayout only
        // serves as the parent for layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("Buy now?", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals("Wait a week", ((TextView) row.findViewById(R.id.answer)).getText().toString());
        assertEquals("carol", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // With no image in the answer, the image view is expected to be GONE rather than just
        // empty.
        assertEquals(View.GONE, row.findViewById(R.id.vImage).getVisibility());
    }
}
