/*
 * Collects a display name and saves it, trimmed, under the same "user_profile"/"display_name"
 * entry that ProfileActivity reads. It then opens MainActivity and finishes itself, so Back does
 * not return to this screen.
 */
package com.example.a961tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity

class ProfileSetupActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_setup)

        val nameInput = findViewById<EditText>(R.id.nameInput)
        val continueButton = findViewById<Button>(R.id.continueButton)

        continueButton.setOnClickListener {
            val enteredName = nameInput.text.toString().trim()
            // A blank or whitespace-only entry does nothing, so the user stays here until a name
            // is given.
            if (enteredName.isNotEmpty()) {
                getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
                    .putString("display_name", enteredName).apply()
                
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}
