/*
 * Defines app-specific permission name strings as constants, grouped under a nested permission
 * class.
 */
package at.cyrovan.sonnenmonitor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "at.cyrovan.sonnenmonitor.permission.C2D_MESSAGE";
        public static final String PushHandlerActivity = "at.cyrovan.sonnenmonitor.permission.PushHandlerActivity";
    }
}
