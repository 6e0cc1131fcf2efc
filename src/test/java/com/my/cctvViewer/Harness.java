package com.my.cctvViewer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;

/**
 * What the tests and the start share.
 */
final class Harness {
    private Harness() {
    }

    // The app ends itself with System.exit: from its own code that throws instead, so the JVM lives on.
    static void trapExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("app.viewer.") || frame.getClassName().equals(MainActivity.class.getName())) {
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }
}
