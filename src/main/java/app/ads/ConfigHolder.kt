package app.ads

import android.app.Application
import app.config.RemoteConfig

/**
 * Holds the remote settings the ad set-up reads (the ad switches), for Application's start-up.
 */
class ConfigHolder(val remoteConfig: RemoteConfig) {

    constructor(application: Application, remoteConfig: RemoteConfig, adSessionFlags: AdSessionFlags) : this(remoteConfig)
}
