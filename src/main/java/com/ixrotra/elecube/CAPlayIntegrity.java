/*
 * request creates a standard integrity manager from the application context and prepares a token
 * provider for the cloud project number. It then asks that provider for a token bound to
 * requestHash. The token, or an error string from describe, goes to Unity's ReceiveIntegrity
 * method with the requestId. Errors can arise at three points: a synchronous throw, a failed
 * prepare or a failed token request. Each call prepares a new provider, and none is kept between
 * calls.
 */
package com.ixrotra.elecube;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityException;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/* Requests Standard Play Integrity tokens and reports them to Unity. */
public final class CAPlayIntegrity {

    public static void request(final String listener, final String id,
            long projectNumber, String requestHash) {
        // Catching Throwable turns setup failures that happen before any task exists into an error
        // reply instead of an exception.
        try {
            StandardIntegrityManager integrityManager = IntegrityManagerFactory.createStandard(
                    UnityPlayer.currentActivity.getApplicationContext());
            integrityManager.prepareIntegrityToken(
                            StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                                    .setCloudProjectNumber(projectNumber)
                                    .build())
                    .addOnSuccessListener(tokenProvider -> tokenProvider
                    .request(StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                            .setRequestHash(requestHash)
                            .build())
                    .addOnSuccessListener(response ->
                            send(listener, id, "token", response.token()))
                    .addOnFailureListener(error ->
                            send(listener, id, "error", describe(error))))
                    .addOnFailureListener(error ->
                            send(listener, id, "error", describe(error)));
        } catch (Throwable error) {
            send(listener, id, "error", describe(error));
        }
    }

    /**
     * Integrity exceptions become "integrity:" followed by their numeric error code. Any other
     * error becomes only its simple class name, so its message is not included.
     */
    public static String describe(Throwable error) {
        if (error instanceof StandardIntegrityException) {
            return "integrity:" + ((StandardIntegrityException) error).getErrorCode();
        }
        return error.getClass().getSimpleName();
    }

    public static void send(String listener, String id, String key,
            String value) {
        try {
            JSONObject message = new JSONObject();
            message.put("requestId", id);
            // key is either "token" or "error", so each message has requestId plus exactly one of
            // those two keys.
            message.put(key, value);
            UnityPlayer.UnitySendMessage(listener, "ReceiveIntegrity",
                    message.toString());
        } catch (JSONException ignored) {
        }
    }
}
