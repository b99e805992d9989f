/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package tn.k4f.abber;

public final class Manifest {
    public static final class permission {
    public static final String C2D_MESSAGE="tn.k4f.abber.permission.C2D_MESSAGE";
    }
}
