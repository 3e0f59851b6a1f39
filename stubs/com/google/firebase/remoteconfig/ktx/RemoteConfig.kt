// Stand-in for Firebase Remote Config, written for this project: the service can't be had here.
// Its values come from remote_config.properties beside this file; a system property
// "remote_config.<key>" overrides one. A key it lacks reads "", as in the real one.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import java.util.Properties

class FirebaseRemoteConfig internal constructor() {
    private val values = Properties()
    private var settings = FirebaseRemoteConfigSettings(0)

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun fetchAndActivate(): Boolean {
        FirebaseRemoteConfig::class.java.getResourceAsStream("remote_config.properties")?.use { values.load(it) }
        return true
    }

    fun getString(key: String): String = System.getProperty("remote_config.$key") ?: values.getProperty(key, "")
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200
    }
}

private val instance = FirebaseRemoteConfig()

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = instance

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    val builder = FirebaseRemoteConfigSettings.Builder()
    builder.init()
    return FirebaseRemoteConfigSettings(builder.minimumFetchIntervalInSeconds)
}
