package com.alipay.mobile.framework;

/**
 * Stand-in for the app framework's launcher agent. The framework is not running here, so
 * its micro application context holds no services: findServiceByInterface finds nothing.
 */
public class LauncherApplicationAgent {

    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public static class MicroApplicationContext {

        public Object findServiceByInterface(String interfaceName) {
            return null;
        }
    }
}
