/*
 * Runs the home screen, but only once a profile exists. onCreate reads the display name from the
 * "user_profile" preferences and, if it is blank, hands off to profile setup and stops before any
 * view is bound. Otherwise it binds the views, wires the profile and settings buttons, styles the
 * welcome line, prepares the continue-watching row and puts MainFragment's menu grid in the browse
 * container. onResume refreshes the row and the welcome name each time the screen returns. A
 * self-rescheduling runnable updates the clock and date every second between onStart and onStop.
 */
package com.example.a961tv

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : FragmentActivity() {

    /**
     * These lateinit views are assigned only after the profile check in onCreate passes, so they
     * stay unset when onCreate redirects; onResume checks isInitialized for that reason.
     */
    private lateinit var clockText: TextView

    private lateinit var dateText: TextView

    private lateinit var welcomeText: TextView

    private lateinit var continueSection: View

    private lateinit var continueRecycler: RecyclerView

    private lateinit var continueAdapter: ContinueWatchingAdapter

    /**
     * Bound to the main looper, so the clock runnable runs on the UI thread and can write to the
     * text views.
     */
    private val clockHandler = Handler(Looper.getMainLooper())

    /**
     * Each run updates the clock and then posts itself again 1000 ms later, forming a loop that
     * lasts until onStop removes it.
     */
    private val clockRunnable = object : Runnable {
        override fun run() {
            updateClock()
            clockHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // The same preferences file and key are read again in onResume, so a name edited elsewhere
        // shows up on return.
        val savedPrefs =
            getSharedPreferences("user_profile", MODE_PRIVATE)

        val savedName =
            savedPrefs.getString("display_name", "") ?: ""

        // A missing, empty or whitespace-only name counts as no profile. finish() removes this
        // screen so Back does not return to an unbound home, and return skips all view setup
        // below.
        if (savedName.isBlank()) {

            startActivity(
                Intent(
                    this,
                    ProfileSetupActivity::class.java
                )
            )

            finish()
            return
        }

        clockText = findViewById(R.id.clockText)

        dateText = findViewById(R.id.dateText)

        welcomeText = findViewById(R.id.welcomeText)

        continueSection =
            findViewById(R.id.continueSection)

        continueRecycler =
            findViewById(R.id.continueRecycler)

        val profileButton =
            findViewById<View>(R.id.profileButton)

        profileButton.setOnClickListener {

            startActivity(
                Intent(
                    this,
                    ProfileActivity::class.java
                )
            )
        }

        val settingsButton =
            findViewById<View>(R.id.settingsButton)

        settingsButton.setOnClickListener {

            startActivity(
                Intent(
                    this,
                    SettingsActivity::class.java
                )
            )
        }

        // Uses the name already read above rather than reading the preferences again.
        updateWelcomeText(savedName)

        setupContinueWatching()

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and replacing it again would throw away the restored instance.
        if (savedInstanceState == null) {

            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.main_browse_fragment,
                    MainFragment()
                )
                .commit()
        }
    }

    /**
     * Builds the adapter with two callbacks, one to open details and one to remove an entry, and
     * sets a horizontal layout. No items are loaded here; the first load happens in onResume.
     */
    private fun setupContinueWatching() {

        continueAdapter =
            ContinueWatchingAdapter(

                { movie ->

                    val intent =
                        Intent(
                            this,
                            MovieDetailsActivity::class.java
                        )

                    // The details screen receives only the stream id under "stream_id", not the
                    // whole movie.
                    intent.putExtra(
                        "stream_id",
                        movie.streamId
                    )

                    startActivity(intent)
                },

                { movie ->

                    ContinueWatchingManager
                        .removeMovie(
                            this,
                            movie.streamId
                        )

                    // Reloading after removal lets the next saved item take its place or hides the
                    // section once none remain.
                    loadContinueWatching()
                }
            )

        continueRecycler.layoutManager =
            LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )

        continueRecycler.adapter =
            continueAdapter
    }

    private fun loadContinueWatching() {

        // Only the first saved item is shown on the home screen
        val items =
            ContinueWatchingManager.getItems(this).take(1)

        continueAdapter.submitList(items)

        // The whole section is hidden rather than left as an empty row; zero saved items gives
        // GONE, and one or more gives VISIBLE.
        continueSection.visibility =
            if (items.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    /**
     * Builds "Welcome back " plus the name and styles only the name: bold italic, 1.18 times the
     * size and pink. lastIndexOf finds the appended name even if the same letters appear earlier.
     * For "Sam", the text is 16 characters long, so start is 13 and end is 16.
     */
    private fun updateWelcomeText(name: String) {

        val fullText = "Welcome back $name"

        val spannable =
            SpannableString(fullText)

        val start =
            fullText.lastIndexOf(name)

        val end =
            start + name.length

        spannable.setSpan(
            StyleSpan(Typeface.BOLD_ITALIC),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            RelativeSizeSpan(1.18f),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(
                Color.parseColor("#FF66C4")
            ),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        welcomeText.text = spannable
    }

    /**
     * Refreshes on every return, for example after playback or a profile change, not just at
     * creation.
     */
    override fun onResume() {
        super.onResume()

        // Both guards skip the refresh when onCreate redirected and never bound the views or
        // created the adapter.
        if (::continueAdapter.isInitialized) {

            loadContinueWatching()
        }

        if (::welcomeText.isInitialized) {

            val prefs =
                getSharedPreferences(
                    "user_profile",
                    MODE_PRIVATE
                )

            val savedName =
                prefs.getString(
                    "display_name",
                    ""
                ) ?: ""

            updateWelcomeText(savedName)
        }
    }

    override fun onStart() {
        super.onStart()

        // post, not postDelayed, so the time appears at once instead of after one second.
        clockHandler.post(clockRunnable)
    }

    override fun onStop() {
        super.onStop()

        // Stops the loop while the screen is not visible; onStart restarts it.
        clockHandler.removeCallbacks(clockRunnable)
    }

    /**
     * Formats the current time in 24-hour HH:mm form, such as 09:05. The date uses the full
     * weekday, the unpadded day and the full month name in the device locale.
     */
    private fun updateClock() {

        val now = Date()

        val timeFormat =
            SimpleDateFormat(
                "HH:mm",
                Locale.getDefault()
            )

        val dateFormat =
            SimpleDateFormat(
                "EEEE d MMMM",
                Locale.getDefault()
            )

        clockText.text = timeFormat.format(now)

        dateText.text = dateFormat.format(now)
    }
}
