/*
 * Stand-in for Firebase's FirebaseInstanceId, compiled into the app from stubs/android/.
 * Firebase needs Google Play services, a Firebase project and Google's servers, which no
 * machine here has. It gives one random token per process, which the app registers with
 * the back-end after a sign-in.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCIA = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCIA;
    }

    /**
     * Never null; Firebase's returns null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
