package com.sollenex.android;

import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.ui.activity.BlankActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's steps settle until the program's work on its requests' answers is done: the signing entry's
 * chained requests (token, order, token, agreement), each body read after its call returns, end in the agreement
 * screen, whose button the next step clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    @Test
    public void theStepsWaitForTheAnswersToBeHandled() throws Exception {
        server.answer("/ttd-api-service/order/list", "{\"code\":0,\"data\":{\"list\":[{\"orderNo\":\"O1\",\"state\":3,"
                + "\"contract\":{\"materialValue\":\"{\\\"images\\\":[]}\"}}]}}")
                .answer("/ttd-api-service/order/get/agreement", "{\"code\":0,\"data\":{\"bean\":{\"saleServiceProtocol\":\"{\\\"images\\\":[]}\"}}}")
                .delayBodies(200);
        TtdSignEngine.setSignDatas("O1", 3);
        File steps = File.createTempFile("steps", ".txt");
        Files.writeString(steps.toPath(), "click BtnSign\n");

        new Steps(List.of(Robolectric.buildActivity(BlankActivity.class).setup())).play(steps.getPath());
    }
}
