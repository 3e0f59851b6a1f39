/*
 * Decodes an ad-network configuration (network, app IDs, named ad units, optional mediations) from
 * JSON, either from the Firebase Remote Config key "ads_config" or from the bundled raw resource.
 * fromRemoteConfigOrResource tries the remote value first, falls back to the resource, and returns
 * null only after both fail.
 */
package com.cydaren.ads

import android.content.Context
import android.util.Log
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import app.core.logMessage
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class AdsConfig(
    val network: String,
    val appId: String = "",
    val apsAppId: String = "",
    val adUnits: List<AdUnit>,
    val mediations: List<Mediation>? = null
) {
    companion object {
        /**
         * Extra JSON fields are ignored, but a missing network or adUnits still makes decoding
         * throw.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(data: String): AdsConfig = json.decodeFromString(serializer(), data)

        fun fromRawResource(context: Context): AdsConfig {
            context.resources.openRawResource(R.raw.ads).use { stream ->
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                return fromJson(String(buffer, Charsets.UTF_8))
            }
        }

        fun fromRemoteConfig(): AdsConfig {
            // Decoding errors propagate to the caller; fromRemoteConfigOrResource turns them into
            // the resource fallback.
            val data = Firebase.remoteConfig.getString("ads_config")
            return fromJson(data)
        }

        // Remote config first, bundled resource as fallback
        fun fromRemoteConfigOrResource(context: Context): AdsConfig? {
            try {
                val result = fromRemoteConfig()
                Log.w("AdNetwork", "Load ads configuration from RemoteConfig success (APS: ${result.apsAppId.isNotBlank()})")
                return result
            } catch (e: Exception) {
                Log.w("AdNetwork", "Load ads configuration from RemoteConfig failed: ${e.message}")
                try {
                    val result = fromRawResource(context)
                    Log.w("AdNetwork", "Load ads configuration from resource success (APS: ${result.apsAppId.isNotBlank()})")
                    return result
                } catch (e: Exception) {
                    Log.w("AdNetwork", "Load ads configuration from resource failed: ${e.message}")
                    // Only the resource failure message reaches logMessage; the remote failure is
                    // logged to Logcat only.
                    context.logMessage("Load ads configuration failed: ${e.message}")
                }
            }
            return null
        }
    }

    @Serializable
    data class AdUnit(val id: String, val name: String, val type: String, val apsSlot: String = "")

    @Serializable
    data class Mediation(val network: String, val params: Map<String, String>? = null)

    fun getAdUnit(name: String): AdUnit? {
        /**
         * With duplicate names the first unit in list order wins; an unknown name gives null.
         */
        val idx = adUnits.indexOfFirst { it.name == name }
        return if (idx > -1) adUnits[idx] else null
    }

    /**
     * Uses the default Json, which leaves out properties still equal to their defaults.
     */
    fun toJson(): String = Json.encodeToString(serializer(), this)
}
