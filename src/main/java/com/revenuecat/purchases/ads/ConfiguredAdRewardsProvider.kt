package com.revenuecat.purchases.ads

import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.common.Config
import com.revenuecat.purchases.common.currentLogHandler
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigManager
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigTopic
import com.revenuecat.purchases.common.remoteconfig.readConsistent
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Consumes the `AdRewards` configured-rewards topic through a [RemoteConfigManager].
 *
 * The blob is read from the single `default` item and decoded as JSON keyed by ad unit ID.
 *
 * **Missing topic.** When the topic is missing from a committed configuration, the provider
 * reports "no configured rewards" rather than a failure.
 *
 * The provider does not force network refreshes; it reads what the manager has committed.
 *
 * | Blob state (for a well-formed request)         | Result                               |
 * |------------------------------------------------|--------------------------------------|
 * | Blob decodes to rewards                        | `ConfiguredAdRewards(rewards)`       |
 * | Blob with no rewards for the ad unit           | `ConfiguredAdRewards(emptyList())`   |
 * | Topic missing from the committed configuration | `ConfiguredAdRewards(emptyList())`   |
 * | Disabled, no committed configuration, blob not | `null`                               |
 * | resolved, decode error                         |                                      |
 */
internal class ConfiguredAdRewardsProvider(
    private val manager: RemoteConfigManager,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {

    /**
     * Cancels the scope even when the caller supplied it, which also stops other work launched on
     * it.
     */
    fun close() {
        scope.cancel()
    }

    /** Callback variant of [rewards]. The callback fires on the internal scope. */
    fun getRewards(adUnitId: String, onReceived: (ConfiguredAdRewards?) -> Unit) {
        // Runs on the provider's scope (Dispatchers.IO by default). After close() the coroutine is
        // cancelled before it starts, so onReceived is never called.
        scope.launch {
            onReceived(rewards(adUnitId))
        }
    }

    /**
     * Returns the configured rewards for [adUnitId], or null when they are unavailable; see the
     * class docs for the state table. The resolution runs through [readConsistent].
     */
    suspend fun rewards(adUnitId: String): ConfiguredAdRewards? {
        // An empty ID is rejected before the manager is consulted.
        if (adUnitId.isEmpty()) return unavailable("The ad unit ID must not be empty.")
        return readConsistent(manager, { "configured rewards for ad unit '$adUnitId'" }) {
            resolve(adUnitId)
        }
    }

    private suspend fun resolve(adUnitId: String): ConfiguredAdRewards? {
        // A disabled manager means configured rewards are unavailable.
        if (manager.isDisabled) return unavailable("Remote configuration is disabled.")

        // A topic missing from a committed configuration means no configured rewards, not a failure.
        val topic = manager.awaitTopicAndPrefetchBlobsReady(RemoteConfigTopic.AdRewards)
        if (topic == null) {
            // With a committed configuration the missing topic means "no rewards"; without one the
            // state is unknown, so null is returned.
            if (manager.hasCommittedConfig()) return ConfiguredAdRewards(emptyList())
            return unavailable("No committed remote configuration is available for configured ad rewards.")
        }

        // The identity transform hands back the raw bytes, which are then decoded as UTF-8.
        val bytes = manager.blobData(RemoteConfigTopic.AdRewards, ITEM_DEFAULT) { it }
            ?: return unavailable("The configured ad rewards blob could not be resolved.")

        // The configured rewards keyed by ad unit ID: only the requested unit, absent ⇒ no-data,
        // never a failure. A structurally invalid blob is unavailable, not a throw.
        return decode(bytes.decodeToString(), adUnitId)
    }

    companion object {
        private const val ITEM_DEFAULT = "default"

        fun decode(data: String, adUnitId: String): ConfiguredAdRewards? {
            val root = try {
                Json.parseToJsonElement(data)
            } catch (e: SerializationException) {
                return unavailable("Configured ad rewards contain invalid JSON: ${e.message}")
            }
            // A top-level array or primitive is structural failure, not an empty result.
            val payload = root as? JsonObject
                ?: return unavailable("Configured ad rewards must be a JSON object.")
            // A missing unit is no-data, not unavailable.
            val adUnitValue = payload[adUnitId] ?: return ConfiguredAdRewards(emptyList())
            return decodeAdUnit(adUnitValue, adUnitId)
        }

        private fun decodeAdUnit(value: JsonElement, adUnitId: String): ConfiguredAdRewards? {
            val payload = value as? JsonObject
                ?: return unavailable("Configured rewards for ad unit '$adUnitId' must be an object.")
            val moreRewardsValue = payload["more_rewards"]
            val moreRewardPayloads = when (moreRewardsValue) {
                // An explicit null is treated the same as a missing key.
                null, JsonNull -> emptyList()
                is JsonArray -> moreRewardsValue
                else -> return unavailable("more_rewards for ad unit '$adUnitId' must be an array or null.")
            }
            // Every entry is decoded even when there is no primary; mapNotNull drops only absent,
            // null and "no_reward" entries, so UnsupportedReward placeholders stay in the list.
            val moreRewards = moreRewardPayloads.mapNotNull { decodeReward(it) }
            val primary = decodeReward(payload["reward"])
            // The primary reward always comes first in the returned list.
            if (primary != null) {
                return ConfiguredAdRewards(listOf(primary) + moreRewards)
            }
            if (moreRewards.isEmpty()) {
                // No primary reward and no additional rewards represent an ad unit with no rewards.
                return ConfiguredAdRewards(emptyList())
            }
            // Additional rewards with no primary make the whole unit unavailable (null), not just
            // the primary slot empty.
            return unavailable("Ad unit '$adUnitId' has additional rewards without a primary reward.")
        }

        private fun decodeReward(value: JsonElement?): AdRewardConfiguration? {
            // Explicit JSON null has the same meaning as an absent reward.
            if (value == null || value == JsonNull) return null
            val payload = value as? JsonObject
            val type = payload?.string("type")
            // A non-object entry or a missing or non-string "type" becomes UnsupportedReward
            // rather than null, so the slot is kept; the log then shows "null" for the type.
            if (payload == null || type == null) {
                // Logs only when the configured level permits WARN.
                if (Config.logLevel <= LogLevel.WARN) {
                    currentLogHandler.w("[Purchases] - ${LogLevel.WARN.name}", "Unsupported configured ad reward type: $type")
                }
                return AdRewardConfiguration.UnsupportedReward
            }
            // "no_reward" returns null, the same as an absent or JSON-null reward.
            return when (type) {
                "no_reward" -> null
                "virtual_currency" -> decodeCurrency(payload)
                "entitlement" -> decodeEntitlement(payload)
                else -> {
                    if (Config.logLevel <= LogLevel.WARN) {
                        currentLogHandler.w("[Purchases] - ${LogLevel.WARN.name}", "Unsupported configured ad reward type: $type")
                    }
                    AdRewardConfiguration.UnsupportedReward
                }
            }
        }

        private fun decodeCurrency(payload: JsonObject): AdRewardConfiguration {
            val code = payload.string("code")
            // intOrNull rejects fractional or out-of-Int-range amounts, for example 1.5 or
            // 3000000000, so they become UnsupportedReward.
            val amount = payload.number("amount")?.intOrNull
            if (code.isNullOrEmpty() || amount == null || amount <= 0) {
                if (Config.logLevel <= LogLevel.WARN) {
                    currentLogHandler.w(
                        "[Purchases] - ${LogLevel.WARN.name}",
                        "Invalid configured virtual currency reward: expected a non-empty code and positive integer amount.",
                    )
                }
                return AdRewardConfiguration.UnsupportedReward
            }
            return AdRewardConfiguration.VirtualCurrency(code, amount)
        }

        private fun decodeEntitlement(payload: JsonObject): AdRewardConfiguration {
            val identifier = payload.string("identifier")
            // Fractional seconds fail longOrNull. Second counts too large for Duration saturate to
            // an infinite value, which isFinite rejects; 3600 becomes a one-hour duration.
            val durationSeconds = payload.number("duration_in_seconds")?.longOrNull
                ?.takeIf { it > 0 }
                ?.toDuration(DurationUnit.SECONDS)
                ?.takeIf { it.isFinite() }

            if (identifier.isNullOrEmpty() || durationSeconds == null) {
                if (Config.logLevel <= LogLevel.WARN) {
                    currentLogHandler.w(
                        "[Purchases] - ${LogLevel.WARN.name}",
                        "Invalid configured entitlement reward: expected a non-empty " +
                            "identifier and a positive, finite duration in whole seconds.",
                    )
                }
                return AdRewardConfiguration.UnsupportedReward
            }
            return AdRewardConfiguration.Entitlement(identifier, durationSeconds)
        }

        /**
         * Only quoted JSON strings pass; numbers, booleans and JSON null yield null.
         */
        private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)
            ?.takeIf { it.isString }
            ?.content

        /**
         * Quoted numbers such as "10" are excluded, so a numeric field sent as a string counts as
         * missing.
         */
        private fun JsonObject.number(key: String): JsonPrimitive? = (this[key] as? JsonPrimitive)
            ?.takeUnless { it.isString }

        /**
         * Always returns null, so callers can write `return unavailable(...)`.
         */
        private fun unavailable(message: String): ConfiguredAdRewards? {
            if (Config.logLevel <= LogLevel.WARN) {
                currentLogHandler.w("[Purchases] - ${LogLevel.WARN.name}", "Configured ad rewards unavailable: $message")
            }
            return null
        }
    }
}
