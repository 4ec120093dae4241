package com.tordarex.muyi;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;

/** Each test starts the app's state anew against its own MockWebServer. */
public abstract class AppTestBase {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }
}
