/*
 * Hosts LiveCategoriesFragment under a back button that finishes the activity.
 */
package com.example.a961tv

import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

class LiveCategoriesActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_categories)

        findViewById<TextView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.live_categories_container, LiveCategoriesFragment())
                .commit()
        }
    }
}
