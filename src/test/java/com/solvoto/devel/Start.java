package com.solvoto.devel;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stub server and the app, with Robolectric as the host. It builds the activity
 * that the manifest's MAIN/LAUNCHER intent names, does the host's part while the app runs, and
 * prints each screen it reaches (title and visible texts) with a PNG under target/screens.
 * Run it with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void run() {
        host.print = true;
        host.start(AppHost.launcherIntent());
        host.settle(Long.getLong("start.seconds", 30) * 1000);
        System.out.println("=== the app rests on " + host.top().getClass().getSimpleName());
    }
}
