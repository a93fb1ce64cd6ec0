package com.example.a961tv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Path
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The Xtream stand-in from stubs/, started once for the whole test run on a free loopback port. */
object StandIn {
    val server: HttpServer by lazy { XtreamServer.start(0, Path.of("stubs/xtream-data.txt")) }
    val url: String get() = "http://127.0.0.1:${server.address.port}"
}

/** A loopback address where nothing listens. */
fun closedServerUrl(): String = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { "http://127.0.0.1:${it.localPort}" }

/** A loopback server that answers each request with the status and body that `answer` gives, several at once. */
private fun loopback(answer: (HttpExchange) -> Pair<Int, ByteArray>): String {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.executor = Executors.newCachedThreadPool()
    server.createContext("/") { exchange ->
        val (status, bytes) = answer(exchange)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return "http://127.0.0.1:${server.address.port}"
}

/** A loopback server that answers every request with this body. */
fun serving(body: String): String = loopback { 200 to body.toByteArray() }

/** A loopback proxy to the stand-in that answers a request whose query ends with `slowQuery` a second late. */
fun slowStandIn(slowQuery: String): String = loopback { exchange ->
    if (exchange.requestURI.rawQuery.orEmpty().endsWith(slowQuery)) Thread.sleep(1000)
    val answer = URL(StandIn.url + exchange.requestURI).openConnection() as HttpURLConnection
    val status = answer.responseCode
    status to (if (status < 400) answer.inputStream else answer.errorStream).readBytes()
}

/** Runs what the app's threads have posted once the slow answer is in. */
fun afterTheSlowAnswer() {
    Thread.sleep(1500)
    shadowOf(Looper.getMainLooper()).idle()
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

/** Starts an activity as Android does: one that finishes in onCreate goes no further. */
fun <T : Activity> start(activity: Class<T>, extras: Intent.() -> Unit = {}): T =
    controller(activity, extras).get()

fun <T : Activity> controller(activity: Class<T>, extras: Intent.() -> Unit = {}): ActivityController<T> {
    val controller = Robolectric.buildActivity(activity, Intent(context, activity).apply(extras)).create()
    if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
    return controller
}

/** The activity that this one started last, checked to be of the given class. */
fun startedFrom(activity: Activity, expected: Class<out Activity>): Intent {
    val intent = shadowOf(activity).nextStartedActivity ?: throw AssertionError("nothing started")
    assertEquals(expected.name, intent.component!!.className)
    return intent
}

/**
 * Runs the main looper, its clock moving on a little faster than real time, until the condition holds, while the
 * app's worker threads do their requests.
 */
fun waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun waitForText(view: TextView, text: String) = waitFor("\"$text\", showing \"${view.text}\"") { view.text.toString() == text }

fun waitForToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

/** The texts of every shown TextView under the view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The row of a list or grid that shows this text. */
fun rowWith(list: ViewGroup, text: String): View {
    waitFor("a row \"$text\" among ${shownTexts(list)}") { (0 until list.childCount).any { text in shownTexts(list.getChildAt(it)) } }
    return (0 until list.childCount).map { list.getChildAt(it) }.first { text in shownTexts(it) }
}

/** The shown TextView under the view whose text is exactly this. */
fun viewWithText(root: View, text: String): TextView {
    val found = ArrayList<View>()
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.filterIsInstance<TextView>().first { it.text.toString() == text }
}
