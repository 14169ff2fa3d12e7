/*
 * Takes a URL from a custom input view, which validates it as the user types through UrlValidator.
 * Submitting checks the text again. A valid URL is returned as the "new_website" extra with
 * RESULT_OK and the screen finishes. Invalid text leaves the screen open and returns nothing.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.app.widget.CustomInputView
import com.calsatra.android.R
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils2.UrlValidator

class AddWebsiteActivity : BaseActivity() {

    private fun isValidUrl(it: String): Boolean {
        return UrlValidator.isValidUrl(it)
    }

    private fun submitWebsite(
        inputView: CustomInputView,
        activity: AddWebsiteActivity, view: View
    ) {
        val inputText = inputView.getInputText()
        // The text is validated again here because the live callback does not stop the button from
        // being pressed.
        if (UrlValidator.isValidUrl(inputText)) {
            val returnIntent = Intent()
            returnIntent.putExtra("new_website", inputText)
            activity.setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_website)
        forceSetUpInsets()
        setUpActionBar()
        val inputView: CustomInputView = findViewById(R.id.customInputView)
        inputView.setValidationCallback { isValidUrl(it) }
        val buttonShortcut: TextView = findViewById(R.id.btn_shortcut)
        buttonShortcut.setOnClickListener {
            submitWebsite(inputView, this, it)
        }
    }
}
