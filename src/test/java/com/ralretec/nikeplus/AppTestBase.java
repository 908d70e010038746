package com.ralretec.nikeplus;

import com.drataro.sdk.PMS;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Each test is a fresh process of the app: the stand-in servers in their shipped state before, and
 * the app's process-wide statics let go after.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServers() throws Exception {
        AppHost.startServers();
    }

    @After
    public void endProcess() {
        // background work still waiting for the main looper (a server reply) ends first
        AppHost.idleUntilQuiet();
        PMS.clear();
        MainApplication.prefs = null;
        BaseActivity.actList.clear();
    }
}
