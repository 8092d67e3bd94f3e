/*
 * Writes throwables to logcat and appends formatted reports to a text file in the app's files
 * directory, which can be read back or deleted. init must run first, because getCrashFile needs
 * the stored context. Until then, log writes only to logcat, getLastCrash returns null and
 * clearAll does nothing. Each report is framed by separator lines that getLastCrash splits on.
 */
package com.ixnonia.ai.data

import android.content.Context
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Minimal file-based crash logger.
 *
 * Appends logged throwables to a local file in the app's files directory.
 */
object CrashLogger {
    private const val CRASH_FILE = "ixnonia_crashes.txt"
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        Log.d("CrashLogger", "CrashLogger initialized")
    }

    /** Log a throwable to logcat and the crash file. */
    fun log(throwable: Throwable, tag: String = "UnhandledCrash") {
        Log.e(tag, "=== CRASH LOGGED ===", throwable)
        try {
            val file = getCrashFile() ?: return
            val sw = StringWriter()
            PrintWriter(sw).apply {
                println("==============================================")
                println("CRASH TIME: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())}")
                println("TAG: $tag")
                println("THREAD: ${Thread.currentThread().name}")
                println("----------------------------------------------")
                // The trace goes into the StringWriter, so the whole report reaches the file in a
                // single appendText call.
                throwable.printStackTrace(this)
                println("==============================================")
                println()
                flush()
            }
            file.appendText(sw.toString())
            Log.d("CrashLogger", "Crash written to ${file.absolutePath}")
        } catch (t: Throwable) {
            Log.e("CrashLogger", "Failed to write crash log", t)
        }
    }

    /** Read the last three separator-delimited sections of the crash file. */
    fun getLastCrash(): String? {
        try {
            val file = getCrashFile() ?: return null
            if (!file.exists()) return null
            val content = file.readText()
            val entries = content.split("==============================================\n")
            // One report splits into an empty head, its body and a trailing blank line. Two
            // reports give five parts, so takeLast(3) rejoined with the separator yields the blank
            // line plus the latest report. Fewer than three parts means no complete report.
            return if (entries.size < 3) null else entries.takeLast(3).joinToString("==============================================\n").takeIf { it.isNotBlank() }
        } catch (t: Throwable) {
            Log.e("CrashLogger", "Failed to read crash log", t)
            return null
        }
    }

    /** Clear all crash logs. */
    fun clearAll() {
        try {
            // A missing file makes delete return false, and that result is ignored.
            getCrashFile()?.delete()
        } catch (t: Throwable) {
            Log.e("CrashLogger", "Failed to clear crash logs", t)
        }
    }

    private fun getCrashFile(): File? {
        val ctx = appContext ?: return null
        return File(ctx.filesDir, CRASH_FILE)
    }
}
