/*
 * Handles the identity calls. Login and logout go to the injected identity flows, with the
 * caller's callback wrapped so the reporter's in-flight counter rises before each flow starts and
 * falls when it calls back. The result then reaches the caller through mainDispatch. The
 * suspending variants turn that callback path into a cancellable continuation. Delegate storage is
 * forwarded to the reporter, and token lookup to the token manager.
 */
package com.revenuecat.purchases.identity

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.common.networking.TokenManager
import com.revenuecat.purchases.common.safeResume
import com.revenuecat.purchases.common.safeResumeWithException
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Owns the customer identity lifecycle: the [getCurrentAccessToken] snapshot, the [delegate],
 * and [logIn]/[logOut].
 */
internal class Authentication(
    private val reporter: AuthenticationReporter,
    private val tokenManager: TokenManager,
    private val currentAppUserID: () -> String?,
    private val flows: IdentityFlows,
    private val customEntitlementComputation: Boolean,
    private val mainDispatch: (() -> Unit) -> Unit,
) {
    /**
     * The seam `Authentication` uses to perform the identity operations.
     */
    internal interface IdentityFlows {
        fun logIn(identity: Identity, callback: ReceiveCustomerInfoCallback)
        fun logOut(callback: ReceiveCustomerInfoCallback)
    }

    /** Wraps [callback] so [reporter] is told the user-initiated call has finished. */
    private fun finishing(callback: ReceiveCustomerInfoCallback?) =
        object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                // The counter drops before the caller's callback is queued, so errors can reach
                // the delegate again even before the caller sees the result.
                reporter.userInitiatedFinished()
                mainDispatch { callback?.onReceived(customerInfo) }
            }

            override fun onError(error: PurchasesError) {
                reporter.userInitiatedFinished()
                mainDispatch { callback?.onError(error) }
            }
        }

    /**
     * The await variants pass this wrapper through logIn/logOut, so the continuation resumes only
     * after the finishing wrapper has run and dispatched.
     */
    private fun resuming(continuation: CancellableContinuation<CustomerInfo>) =
        object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                continuation.safeResume(customerInfo)
            }

            override fun onError(error: PurchasesError) {
                continuation.safeResumeWithException(PurchasesException(error))
            }
        }

    /** Suspending [logIn] that returns the resulting [CustomerInfo]. */
    suspend fun awaitLogIn(identity: Identity): CustomerInfo = suspendCancellableCoroutine { continuation ->
        logIn(identity, resuming(continuation))
    }

    /** Suspending [logOut] that returns the resulting [CustomerInfo]. */
    suspend fun awaitLogOut(): CustomerInfo = suspendCancellableCoroutine { continuation ->
        logOut(resuming(continuation))
    }

    /**
     * The app user ID is read on every call, so the token returned always belongs to whichever
     * user is current at that moment.
     */
    fun getCurrentAccessToken(): String? = tokenManager.currentAccessToken(currentAppUserID())

    var delegate: AuthenticationDelegate?
        get() = reporter.getDelegate()
        set(value) {
            // The reporter also clears its last-published token here, so a new delegate receives
            // the next token even if the value is unchanged.
            reporter.setDelegate(value)
        }

    fun logIn(identity: Identity, callback: ReceiveCustomerInfoCallback) {
        // This must run before the flow starts, so errors reported while the login is in flight
        // are suppressed. The matching decrement comes from the finishing wrapper.
        reporter.userInitiatedStarted()
        flows.logIn(identity, finishing(callback))
    }

    fun logOut(callback: ReceiveCustomerInfoCallback? = null) {
        // This early return skips userInitiatedStarted, so there is no finish to balance. With a
        // null callback the error is dropped.
        if (customEntitlementComputation) {
            val error = PurchasesError(
                PurchasesErrorCode.UnsupportedError,
                "Logging out isn't available in custom entitlement computation mode.",
            )
            mainDispatch { callback?.onError(error) }
            return
        }

        reporter.userInitiatedStarted()
        flows.logOut(finishing(callback))
    }
}
