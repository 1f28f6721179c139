package app.timeout;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimeoutHandlerTest {
    @Test
    public void firesTheListenerOnlyWhenTheDelayHasPassed() {
        AtomicBoolean fired = new AtomicBoolean();
        TimeoutManager.getInstance().schedule(TimeoutHandler.getTimeout(), () -> fired.set(true));
        // On the paused main looper time is virtual. One ms short of the delay, the listener must
        // not have fired.
        ShadowLooper.idleMainLooper(TimeoutHandler.getTimeout() - 1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(fired.get());
        // The last ms reaches the delay exactly, and the listener fires.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(fired.get());
    }
}
