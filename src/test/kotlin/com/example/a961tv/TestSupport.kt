package com.example.a961tv

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import java.nio.file.Path
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The Xtream stand-in from stubs/, started once for the whole test run on a free loopback port. */
object StandIn {
    val server: HttpServer by lazy { XtreamServer.start(0, Path.of("stubs/xtream-data.txt")) }
    val url: String get() = "http://127.0.0.1:${server.address.port}"
}

val context: Context get() = RuntimeEnvironment.getApplication()

/** Saves a login as LoginActivity does, and a display name unless it is null. */
fun signIn(username: String = "viewer", password: String = "secret", serverUrl: String = StandIn.url, name: String? = "Ana") {
    context.getSharedPreferences("xtream_login", Context.MODE_PRIVATE).edit()
        .putString("playlist_name", "Home").putString("server_url", serverUrl)
        .putString("username", username).putString("password", password).apply()
    if (name != null) {
        context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("display_name", name).apply()
    }
}

/**
 * Runs the main looper, its clock moving on with real time, until the condition holds, while the
 * app's worker threads do their requests.
 */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(20)
    }
}
