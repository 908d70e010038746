package com.ralretec.nikeplus;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandIns;

/**
 * Robolectric with the app's own Apache HTTP client: the few org.apache.http classes that
 * android-all carries are older than the client the app ships, so the sandbox leaves that package
 * to the app's class path. So are the stand-in servers, which run once for the whole JVM and
 * are up before the app is created, as a device finds them, and Gson, which they share with the app.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StandIns.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("standin")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
