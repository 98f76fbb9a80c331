package com.deque.networking

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.rect
import com.deque.axe.android.rootNode
import com.deque.axe.android.scanData
import com.deque.axe.android.moshi.MoshiConfig
import java.io.File
import java.net.URL

const val ADA = "ada@example.com:secret:ada-key"

/** The stand-in server of stubs/, run from the repository root on a free port of this machine. */
class StandIn(vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(java, "stubs/Server.java", "0", *args)
        .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val port = process.inputStream.bufferedReader().readLine()?.substringAfterLast(':')?.trim('/')?.toInt()
        ?: error("The stand-in did not start")
    val url = "http://127.0.0.1:$port/"

    /** What the stand-in was sent under [kind]: "requests", "grants", "analytics" or "usage". */
    fun received(kind: String): List<Any?> =
        (MoshiConfig.axeMoshiConfig.moshi.adapter(Map::class.java).fromJson(URL(url + "stub/received").readText())!![kind] as List<*>)

    /** Analytics events received so far, waiting until one of [type] has come (they are sent in the background). */
    fun event(type: String): Map<*, *> {
        repeat(100) {
            received("analytics").lastOrNull { (it as Map<*, *>)["event_type"] == type }?.let { return it as Map<*, *> }
            Thread.sleep(50)
        }
        error("No $type event")
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        val java = File(System.getProperty("java.home"), "bin/java").path
    }
}

/** A real scan of a small screen of the app com.example.app: a button and a checkbox without a name. */
fun scanResult(): AxeResult = AxeRunner(
    scanData(
        rootNode(),
        AxeNodeInfo(id = "save", parentId = "root", className = "android.widget.Button", text = "Save", isClickable = true,
            role = AndroidElementRole.BUTTON, boundsInScreen = rect(20, 40, 220, 140)),
        AxeNodeInfo(id = "agree", parentId = "root", className = "android.widget.CheckBox", role = AndroidElementRole.CHECK_BOX,
            isClickable = true, isCheckable = true, boundsInScreen = rect(20, 200, 120, 300)),
    ),
    AxeConf(),
).run()!!
