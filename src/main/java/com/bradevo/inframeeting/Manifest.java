/*
 * Holds one permission name as a string constant for other code.
 */
package com.bradevo.inframeeting;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "bradevo.iseeusee.permission.C2D_MESSAGE";
    }
}
