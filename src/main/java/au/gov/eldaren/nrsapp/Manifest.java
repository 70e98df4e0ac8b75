/*
 * Holds the fully qualified names of two custom app permissions as string constants in a nested
 * permission class.
 */
package au.gov.eldaren.nrsapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "au.gov.eldaren.nrsapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "au.gov.eldaren.nrsapp.permission.MAPS_RECEIVE";
    }
}
