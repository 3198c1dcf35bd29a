/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package tk.zenvelio.wakemeup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="tk.zenvelio.wakemeup.permission.C2D_MESSAGE";
    }
}
