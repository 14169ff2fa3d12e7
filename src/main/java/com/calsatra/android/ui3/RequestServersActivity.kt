/*
 * Shows a form with three text fields and submits them to ServerRequestViewModel. The submit view
 * is enabled only while the first field has non-blank text. A click hides the keyboard and sends
 * the raw text of all three fields. The view model's signals then drive the screen: stringSignal
 * shows a progress dialog, voidSignal dismisses it, and a true submitResult closes the screen.
 * Touching the content area hides the keyboard.
 */
package com.calsatra.android.ui3

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.calsatra.android.R
import com.calsatra.android.databinding.EditFormBaseBinding
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.serverrequest.ServerRequestViewModel

open class RequestServersActivity: BaseActivity() {

    private lateinit var viewModel: ServerRequestViewModel
    private lateinit var binding: EditFormBaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding  = DataBindingUtil.setContentView(this, R.layout.activity_request_servers)
        super.forceSetUpInsets()
        viewModel = ViewModelProvider(this)[ServerRequestViewModel::class.java]

        setupViews()
        val messageLive = viewModel.holder.stringSignal
        // Any emitted message opens the progress dialog; the value itself is ignored.
        messageLive.observe(this, Observer { _: String? -> showProgressDialog() })
        val successLive = viewModel.holder.voidSignal
        successLive.observe(this, Observer { _: Void? -> dismissLoadingDialog() })
        viewModel.submitResult.observe(this, Observer<Boolean> {
            if (it) {
                // Posting with zero delay runs finish after the current observer dispatch has
                // returned, not inside it.
                binding.titleText.postDelayed({ finish() }, 0)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews(){
        super.setUpActionBar(true, false)

        binding.firstInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The text is trimmed first, so input of only spaces keeps submit disabled.
            override fun afterTextChanged(s: Editable?) {
                val linkAddress: String = s.toString().trim()
                binding.titleText.isEnabled = linkAddress.isNotEmpty()
            }

        })
        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard on the first field when the
        // screen appears.
        binding.firstInput.requestFocus()
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        binding.titleText.setOnClickListener {
            // Clicks that the throttle rejects are dropped, so rapid taps do not send duplicate
            // requests.
            if (ClickThrottle.isFastClick(it)) {
                return@setOnClickListener
            }
            hideKeyboard(this)
            // The fields are sent untrimmed, even though only the trimmed first field decides
            // whether submit is enabled.
            viewModel.submitRequest(
                binding.firstInput.text.toString(),
                binding.secondInput.text.toString(),
                binding.thirdInput.text.toString()
            )
        }

        findViewById<View?>(android.R.id.content)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyboard(this)
            }
            // Returning false leaves the touch unconsumed, so normal touch handling continues
            // after the keyboard is hidden.
            return@setOnTouchListener false
        }

    }

    /**
     * Does nothing when the activity or its window is null; otherwise it hides the keyboard using
     * the decor view's window token.
     */
    fun hideKeyboard(activity: Activity?) {
        if (activity == null || activity.window == null) return
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

}
