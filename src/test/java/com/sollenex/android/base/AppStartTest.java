package com.sollenex.android.base;

import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.rensara.framework.state.StateManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application starts StateManager's loaders: AppInitTask (0) and SplashLoadTask (1).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theStartRunsTheInitAndSplashLoaders() {
        RuntimeEnvironment.getApplication();

        assertTrue(StateManager.INSTANCE.isFinished(0));
        assertTrue(StateManager.INSTANCE.isFinished(1));
        // AppInitTask: the default bus with the four subscriber indexes, and the init chain
        assertTrue(EventBus.getDefault().toString(), EventBus.getDefault().toString().contains("indexCount=4"));
        assertTrue(AppInitializer.initialized);
        // SplashLoadTask: the image loader with the pipeline of the drawee views
        assertTrue(Fresco.hasBeenInitialized());
    }
}
