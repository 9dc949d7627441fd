// Stand-in for Firebase Auth: accounts live in the backend stand-in (stubs/server), which issues the
// ID tokens. The signed-in user is kept in memory for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonObject;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signIn("fb/auth/signUp", emailAndPassword(email, password));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn("fb/auth/signIn", emailAndPassword(email, password));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JsonObject body = new JsonObject();
        body.addProperty("provider", credential.provider);
        body.addProperty("token", credential.token);
        return signIn("fb/auth/signInWithCredential", body);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return Backend.task(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("email", email);
            Backend.post("fb/auth/sendPasswordReset", body);
            return null;
        });
    }

    public void signOut() {
        currentUser = null;
    }

    private static JsonObject emailAndPassword(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return body;
    }

    /**
     * A successful sign-in (or sign-up) replaces the current user before listeners run. An e-mail
     * that already has an account fails with FirebaseAuthUserCollisionException, as in Firebase.
     */
    private Task<AuthResult> signIn(String path, JsonObject body) {
        return Backend.task(() -> {
            FirebaseUser user;
            try {
                user = new FirebaseUser(Backend.post(path, body));
            } catch (Backend.Failure e) {
                boolean taken = "EMAIL_EXISTS".equals(e.getMessage())
                        || "ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(e.getMessage());
                throw taken ? new FirebaseAuthUserCollisionException(e.getMessage()) : e;
            }
            currentUser = user;
            return () -> user;
        });
    }
}
