/*
 * Signs a user in against a server's player_api.php endpoint and sends them to the next screen. If
 * credentials are already stored in the "xtream_login" preferences, onCreate skips the form. It
 * then opens profile setup or the main screen, depending on whether a display name exists.
 * Otherwise the login button checks the four fields, shows a pulsing four-block overlay and
 * queries the server on a background thread. Results come back through runOnUiThread: success
 * saves the credentials and opens the main screen once the overlay has shown for at least 3
 * seconds, while every failure goes through showError.
 */
package com.example.a961tv

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class LoginActivity : FragmentActivity() {

    private lateinit var playlistNameInput: EditText
    private lateinit var serverUrlInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var errorText: TextView

    private lateinit var loadingOverlay: View
    private lateinit var block1: View
    private lateinit var block2: View
    private lateinit var block3: View
    private lateinit var block4: View
    /**
     * Holds every animator started by startLoadingAnimation so stopLoadingAnimation can cancel
     * them; clearing on each stop keeps repeated starts from piling up.
     */
    private val loadingAnimators = mutableListOf<ObjectAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val loginPrefs = getSharedPreferences("xtream_login", MODE_PRIVATE)

        val savedServerUrl = loginPrefs.getString("server_url", "")
        val savedUsername = loginPrefs.getString("username", "")
        val savedPassword = loginPrefs.getString("password", "")

        // All three values must be non-blank to skip the form; playlist_name is saved by saveLogin
        // but not required here. The return after finish keeps the view lookups below from
        // running, so the lateinit fields stay unset on this path.
        if (
            !savedServerUrl.isNullOrBlank() &&
            !savedUsername.isNullOrBlank() &&
            !savedPassword.isNullOrBlank()
        ) {
            val userPrefs = getSharedPreferences("user_profile", MODE_PRIVATE)
            val profileName = userPrefs.getString("display_name", "")
            // A missing or blank display name sends the user to profile setup first.
            if (profileName.isNullOrBlank()) {
                val profileIntent = Intent(this, ProfileSetupActivity::class.java)
                startActivity(profileIntent)
            } else {
                val mainIntent = Intent(this, MainActivity::class.java)
                startActivity(mainIntent)
            }
            finish()
            return
        }

        playlistNameInput = findViewById(R.id.playlistName)
        serverUrlInput = findViewById(R.id.serverUrl)
        usernameInput = findViewById(R.id.username)
        passwordInput = findViewById(R.id.password)
        loginButton = findViewById(R.id.loginButton)
        progressBar = findViewById(R.id.progressBar)
        errorText = findViewById(R.id.errorText)

        loadingOverlay = findViewById(R.id.loadingOverlay)
        block1 = findViewById(R.id.block1)
        block2 = findViewById(R.id.block2)
        block3 = findViewById(R.id.block3)
        block4 = findViewById(R.id.block4)

        loginButton.setOnClickListener { login() }
    }

    private fun login() {
        val playlistName = playlistNameInput.text.toString().trim()
        val serverUrl = serverUrlInput.text.toString().trim()
        val username = usernameInput.text.toString().trim()
        val password = passwordInput.text.toString().trim()

        // The check runs after trimming, so a field holding only spaces counts as empty.
        if (playlistName.isEmpty() || serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showError("Fill in all fields")
            return
        }

        val cleanServerUrl = serverUrl.removeSuffix("/")

        showLoading()
        errorText.visibility = View.GONE
        // Disabling the button blocks a second request while one is in flight; showError enables
        // it again.
        loginButton.isEnabled = false

        val loginStartTime = System.currentTimeMillis()

        // Network work runs off the main thread; every view change inside goes through
        // runOnUiThread.
        Thread {
            try {
                val encodedUsername = URLEncoder.encode(username, "UTF-8")
                val encodedPassword = URLEncoder.encode(password, "UTF-8")

                // Credentials are URL-encoded so characters such as & or spaces do not break the
                // query string.
                val apiUrl = "$cleanServerUrl/player_api.php?username=$encodedUsername&password=$encodedPassword"

                val connection = URL(apiUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000

                val responseCode = connection.responseCode

                // Any status other than 200 ends here, with the code shown to the user.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    runOnUiThread { showError("Server returned error $responseCode") }
                    connection.disconnect()
                    return@Thread
                }

                val response = connection.inputStream.bufferedReader().use { it.readText() }
                // A body that is not a JSON object throws and lands in the catch below, as do
                // timeouts and malformed URLs.
                val json = JSONObject(response)

                val userInfo = json.optJSONObject("user_info")
                // A missing user_info object yields auth 0 and an empty status, which fails the
                // check below.
                val authSuccess = userInfo?.optInt("auth", 0) ?: 0
                val accountStatus = userInfo?.optString("status", "") ?: ""

                // Login needs auth equal to 1 and a status of "Active" in any letter case.
                if (authSuccess == 1 && accountStatus.equals("Active", ignoreCase = true)) {
                    saveLogin(playlistName, cleanServerUrl, username, password)

                    // Keep the loading animation visible for at least 3 seconds
                    val elapsed = System.currentTimeMillis() - loginStartTime
                    val minLoadingDuration = 3000L
                    // For example, a reply after 1200 ms waits another 1800 ms; one after 3500 ms
                    // is clamped to 0 and navigates at once.
                    val remainingDelay = (minLoadingDuration - elapsed).coerceAtLeast(0L)

                    runOnUiThread {
                        // Posting on the overlay view runs the navigation on the main thread after
                        // the remaining delay.
                        loadingOverlay.postDelayed({
                            hideLoading()
                            // Success goes straight to the main screen; the profile check in
                            // onCreate only applies on a later launch.
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }, remainingDelay)
                    }
                } else {
                    runOnUiThread { showError("Invalid or inactive account") }
                }

                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread { showError("Could not connect to server") }
            }
        }.start()
    }

    private fun saveLogin(playlistName: String, serverUrl: String, username: String, password: String) {
        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        // apply writes in the background; onCreate reads these values on the next start to skip
        // this screen.
        prefs.edit()
            .putString("playlist_name", playlistName)
            .putString("server_url", serverUrl)
            .putString("username", username)
            .putString("password", password)
            .apply()
    }

    private fun showError(message: String) {
        // Every failure path calls this on the UI thread, so the overlay is hidden and the button
        // restored whenever an error is shown.
        hideLoading()
        loginButton.isEnabled = true
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    // ═══════════════════════════════════════════════
    // LOADING ANIMATION
    // ═══════════════════════════════════════════════

    private fun showLoading() {
        loadingOverlay.visibility = View.VISIBLE
        startLoadingAnimation()
    }

    private fun hideLoading() {
        stopLoadingAnimation()
        loadingOverlay.visibility = View.GONE
    }

    private fun startLoadingAnimation() {
        // Stopping first cancels any animators still running from an earlier call.
        stopLoadingAnimation()

        val blocks = listOf(block1, block2, block3, block4)
        val staggerDelay = 140L
        val cycleDuration = 700L

        blocks.forEachIndexed { index, block ->
            // Scale animation: 1.0 → 1.45 → 1.0
            val scaleX = ObjectAnimator.ofFloat(block, View.SCALE_X, 1.0f, 1.45f, 1.0f)
            val scaleY = ObjectAnimator.ofFloat(block, View.SCALE_Y, 1.0f, 1.45f, 1.0f)

            // Alpha animation: 0.5 → 1.0 → 0.5
            val alpha = ObjectAnimator.ofFloat(block, View.ALPHA, 0.5f, 1.0f, 0.5f)

            listOf(scaleX, scaleY, alpha).forEach { anim ->
                anim.duration = cycleDuration
                // Delays of 0, 140, 280 and 420 ms make a wave from block1 to block4. The delay
                // applies only to the first start, so the offset stays as a phase shift across the
                // infinite repeats.
                anim.startDelay = index * staggerDelay
                anim.repeatCount = ObjectAnimator.INFINITE
            }

            loadingAnimators.add(scaleX)
            loadingAnimators.add(scaleY)
            loadingAnimators.add(alpha)

            scaleX.start()
            scaleY.start()
            alpha.start()
        }
    }

    private fun stopLoadingAnimation() {
        // Cancelling leaves views at their current animated scale and alpha, hence the reset
        // below.
        loadingAnimators.forEach { it.cancel() }
        loadingAnimators.clear()

        // Reset all blocks to default: scale 1.0, alpha 1.0
        listOf(block1, block2, block3, block4).forEach { block ->
            block.scaleX = 1.0f
            block.scaleY = 1.0f
            block.alpha = 1.0f
        }
    }
}
