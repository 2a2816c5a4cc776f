package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReachesTheCore() {
        Dot3dActivity activity = launch().get();
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof Dot3DApplication);
        assertTrue(core().containsAll(java.util.Arrays.asList("writeToPlog(Android: Start.)", "writeToPlog(Android: Resume.)", "onJavaAppResume()")));
        assertFalse(activity.haveGoogleTango());
    }
}
