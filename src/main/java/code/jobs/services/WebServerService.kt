/*
 * Runs a web server inside a foreground service that is driven by intents. The companion's start
 * and stop both send an intent, and onStartCommand uses its action to either start the server or
 * stop the service. A running flag kept in the companion turns a repeated start into a no-op and
 * lets other code poll isRunning. onDestroy stops the server and clears that flag.
 */
package code.jobs.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import code.SuperCleanerApp
import code.jobs.other.filesTransferOnPC.WebServer
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools

class WebServerService : Service() {

    private var webServer: WebServer? = null

    companion object {
        val tag: String = WebServerService::class.java.simpleName
        val startAction = "START"
        val stopAction = "STOP"
        /**
         * Held in the companion, so every caller shares it; it goes back to false only in
         * onDestroy or when starting throws.
         */
        private var running = false

        fun isRunning(): Boolean = running

        fun start(context: Context) {
            Tools.logE(tag, "start()")
            val intent = Intent(context, WebServerService::class.java)
            intent.action = startAction
            context.startService(intent)
        }

        fun stop(context: Context) {
            Tools.logE(tag, "stop()")
            val intent = Intent(context, WebServerService::class.java)
            intent.action = stopAction
            // Stop is delivered through startService as well, and onStartCommand treats any action
            // other than START as a stop.
            context.startService(intent)
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        Tools.log(tag, "onBind()")
        return null
    }

    override fun onDestroy() {
        Tools.log(tag, "onDestroy()")
        webServer?.stop()
        running = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.action == startAction)
                startService()
            else stopService()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startService() {
        Tools.log(tag, "startService()")
        if (running) return

        try {
            val id = 3
            // The service is made foreground before the server is built; if either step throws,
            // running stays false.
            startForeground(id, ManagerNotifications.getWebServerNotification(SuperCleanerApp.appContext))

            webServer = WebServer(SuperCleanerApp.appContext)
            running = webServer != null
        } catch (e: Throwable) {
            Tools.logE(tag, "ERROR!!! doWork()", e)
            running = false
        }
    }

    private fun stopService() {
        Tools.log(tag, "stopService()")
        stopForeground(true)
        stopSelf()
    }
}
