package com.quatalio.astros_server.miraair.service;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The device's clock runs on in real time while the main thread is held (a wait that reads the
 * clock on the main thread, like a serial ack wait or a service's bounded stop wait, ends).
 */
final class RealTimeClock implements AutoCloseable {
    private final Thread thread = new Thread(() -> {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
    }, "real-time clock");

    RealTimeClock() {
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        thread.interrupt();
    }
}
