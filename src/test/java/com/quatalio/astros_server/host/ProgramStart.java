package com.quatalio.astros_server.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/**
 * The start: launches the program as a user does from the launcher, runs it in real time for
 * -Dstart.seconds (default 20) and prints the views on screen. Run it with
 * mvn -B test -Dtest=ProgramStart -Dstart.seconds=30
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProgramStart {
    @Test
    public void start() {
        Host.reset();
        Host.launch();
        Host.run(Duration.ofSeconds(Long.getLong("start.seconds", 20)));
        System.out.println(Host.screen());
        Host.end();
    }
}
