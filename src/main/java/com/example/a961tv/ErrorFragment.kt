/*
 * Shows a Leanback error screen titled with the app name. setErrorContent must be called to add
 * the sad-cloud image, the message, a translucent background and a dismiss button.
 */
package com.example.a961tv

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.leanback.app.ErrorSupportFragment

class ErrorFragment : ErrorSupportFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getResources().getString(R.string.app_name))
    }

    internal fun setErrorContent() {
        setImageDrawable(
            ContextCompat.getDrawable(
                context!!, androidx.leanback.R.drawable.lb_ic_sad_cloud
            )
        )
        setMessage(getResources().getString(R.string.error_fragment_message))
        setDefaultBackground(TRANSLUCENT)

        setButtonText(getResources().getString(R.string.dismiss_error))
        setButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Removes this fragment in a new transaction; fragmentManager!! throws if the
                // fragment is detached when the button is clicked.
                fragmentManager!!.beginTransaction().remove(this@ErrorFragment).commit()
            }
        })
    }
    companion object {
        private val TRANSLUCENT = true
    }
}
