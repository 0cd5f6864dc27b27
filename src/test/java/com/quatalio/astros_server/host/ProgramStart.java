package com.quatalio.astros_server.host;

import com.quatalio.astros_server.util.SysPropUtil;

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
        // -Dpod.ota.url and -Dota.url point the firmware list and the update server at this machine.
        if (System.getProperty("pod.ota.url") != null) {
            SysPropUtil.set("persist.pod.ota_url", System.getProperty("pod.ota.url"));
        }
        if (System.getProperty("ota.url") != null) {
            SysPropUtil.set("persist.ota.url", System.getProperty("ota.url"));
        }
        Host.launch();
        Host.run(Duration.ofSeconds(Long.getLong("start.seconds", 20)));
        System.out.println(Host.screen());
        Host.end();
    }
}
