/*
 * Runs at process start, initializing CrashLogger and then AuthManager with this Application
 * instance.
 */
package com.ixnonia.ai

import android.app.Application
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CrashLogger

class IxnoniaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashLogger.init(this)
        AuthManager.init(this)
    }
}
