package com.revenuecat.purchases.identity

import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.common.networking.TokenManager
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/** Sole owner of the [AuthenticationDelegate] and of access-token publishing. */
internal class AuthenticationReporter(
    private val mainDispatch: (() -> Unit) -> Unit,
    private val currentAppUserID: () -> String?,
    private val currentAccessToken: (appUserID: String?) -> String?,
) {
    /**
     * The single owner of the delegate; weak so holding it here doesn't leak.
     */
    @Volatile
    private var delegateReference: WeakReference<AuthenticationDelegate>? = null

    /** Positive while a user-initiated logIn/logOut is in flight. */
    private val userInitiatedInFlight = AtomicInteger(0)

    /** Last token published to the current delegate, so republishes are idempotent. */
    @Volatile
    private var lastPublished: LastPublished = LastPublished.None

    /**
     * None differs from Token(null), so a null token is still delivered once to a new delegate.
     */
    private sealed interface LastPublished {
        object None : LastPublished
        class Token(val accessToken: String?) : LastPublished
    }

    /**
     * Yields null once the delegate has been garbage collected, since only a weak reference is
     * held.
     */
    fun getDelegate(): AuthenticationDelegate? = delegateReference?.get()

    fun setDelegate(value: AuthenticationDelegate?) {
        delegateReference = value?.let { WeakReference(it) }
        // A new delegate gets the current token on the next publish, even if its predecessor
        // already received that value.
        lastPublished = LastPublished.None
    }

    fun userInitiatedStarted() {
        userInitiatedInFlight.incrementAndGet()
    }

    fun userInitiatedFinished() {
        userInitiatedInFlight.decrementAndGet()
    }

    /** Forwards a token update to the delegate for the current user. */
    fun report(update: TokenManager.TokenUpdate) {
        when (update) {
            is TokenManager.TokenUpdate.AccessToken -> {
                mainDispatch {
                    // The user check runs on the dispatched thread, so an update whose user was
                    // replaced before then is dropped.
                    if (isCurrent(update.appUserID)) publishCurrentToken()
                }
            }
            is TokenManager.TokenUpdate.RefreshFailed -> reportError(update.error, update.appUserID)
        }
    }

    /**
     * Republishes the current user's access token, idempotent by value.
     */
    fun currentUserChanged() {
        mainDispatch { publishCurrentToken() }
    }

    /**
     * Forwards [error] to the delegate only when (a) no user-initiated logIn/logOut is in flight
     * and (b) [forAppUserID] is still current when one is given.
     */
    fun reportError(error: PurchasesError, forAppUserID: String? = null) {
        // Checked at call time, not when the dispatched block runs.
        if (userInitiatedInFlight.get() > 0) return
        // The delegate is captured now, so one set before dispatch runs won't receive this error.
        val delegate = getDelegate() ?: return
        mainDispatch {
            if (forAppUserID != null && !isCurrent(forAppUserID)) return@mainDispatch
            delegate.authenticatorDidEncounterError(error)
        }
    }

    /** Whether [appUserID] still matches the current customer, per the injected identifier source. */
    private fun isCurrent(appUserID: String) = appUserID == currentAppUserID()

    private fun publishCurrentToken() {
        val delegate = getDelegate() ?: return
        val token = currentAccessToken(currentAppUserID())
        val last = lastPublished
        // Compared by value: republishing an unchanged token does nothing.
        if (last !is LastPublished.Token || last.accessToken != token) {
            lastPublished = LastPublished.Token(token)
            delegate.authenticatorDidUpdateAccessToken(token)
        }
    }
}
