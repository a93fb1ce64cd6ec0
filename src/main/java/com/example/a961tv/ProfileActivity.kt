/*
 * Lets the user change the display name stored under "display_name" in the "user_profile"
 * preferences, and wipe the "continue_watching" preferences. The field is filled from the saved
 * name when the screen opens. The IME Done action, an Enter key-down and Back pressed while the
 * field has focus all hide the soft keyboard and clear focus from the field. Back only closes the
 * screen when the field is not focused, or through the on-screen back button.
 */
package com.example.a961tv

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

class ProfileActivity : FragmentActivity() {
    
    private lateinit var nameInput: EditText
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        nameInput = findViewById(R.id.nameInput)
        
        // Returning true consumes the Done or Enter event. Returning false lets other editor
        // actions and key-up events fall through to default handling.
        nameInput.setOnEditorActionListener { _, actionId, event ->
            val isEnter = actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (isEnter) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(nameInput.windowToken, 0)
                nameInput.clearFocus()
                true
            } else {
                false
            }
        }
        
        val prefs = getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        // If nothing is stored, the field starts empty.
        val currentName = prefs.getString("display_name", "") ?: ""
        nameInput.setText(currentName)

        findViewById<TextView>(R.id.backButton).setOnClickListener { finish() }
        
        findViewById<Button>(R.id.saveNameButton).setOnClickListener {
            val enteredName = nameInput.text.toString().trim()
            // The name is trimmed first, so "  Alex  " is saved as "Alex". A blank entry is
            // ignored and the stored name stays as it was.
            if (enteredName.isNotEmpty()) {
                getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
                    .putString("display_name", enteredName).apply()
                Toast.makeText(this, "Name updated", Toast.LENGTH_SHORT).show()
            }
        }
        
        findViewById<Button>(R.id.clearContinueButton).setOnClickListener {
            // clear() removes every key in that preferences file, and apply() writes the change in
            // the background.
            getSharedPreferences("continue_watching", Context.MODE_PRIVATE).edit().clear().apply()
            Toast.makeText(this, "Continue Watching cleared", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any other key, or Back while the field is unfocused, goes to the default handling, which
        // for Back closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && nameInput.hasFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(nameInput.windowToken, 0)
            nameInput.clearFocus()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
