// Stand-in for Firebase Auth's FirebaseUser: the signed-in account as the backend stand-in knows it.
// Its ID tokens are the ones the backend's REST routes accept in the "Authorization" header.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonObject;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String refreshToken;
    private volatile String idToken;

    FirebaseUser(JsonObject json) {
        uid = json.get("uid").getAsString();
        email = json.has("email") && !json.get("email").isJsonNull() ? json.get("email").getAsString() : null;
        refreshToken = json.get("refreshToken").getAsString();
        idToken = json.get("idToken").getAsString();
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** As in Firebase, the user object's own provider id is always "firebase". */
    public String getProviderId() {
        return "firebase";
    }

    /** The last token when it may be reused; a new one from the backend when forced. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (!forceRefresh && idToken != null) {
            return Tasks.forResult(new GetTokenResult(idToken));
        }
        return Backend.task(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("refreshToken", refreshToken);
            idToken = Backend.post("fb/auth/token", body).get("idToken").getAsString();
            return new GetTokenResult(idToken);
        });
    }

    /** Detaches a sign-in provider ("google.com", "facebook.com", "password") from the account. */
    public Task<AuthResult> unlink(String provider) {
        return Backend.task(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("refreshToken", refreshToken);
            body.addProperty("provider", provider);
            FirebaseUser user = new FirebaseUser(Backend.post("fb/auth/unlink", body));
            return () -> user;
        });
    }
}
