/*
 * Screen shown after a successful payment, with a Lottie animation and ways back to the main
 * screen. Every exit starts the main activity with requestCode 2, RESULT_OK and the pay_success
 * and disconnect flags, then finishes this screen. The exits are the location button, the done
 * button and Back. Only the location button adds enter_location. The animation resumes and pauses
 * along with the activity's lifecycle.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.calsatra.android.R
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.calsatra.android.databinding.GifLayoutBaseBinding as ActivityPaySuccessBinding
import com.calsatra.android.ui.activity.AppMainActivity as MainActivity
import com.calsatra.android.ui3.BaseActivity

class PaySuccessActivity : BaseActivity() {
    /**
     * Set in onCreate; onResume and onPause read it, which the lifecycle order allows.
     */
    private lateinit var binding: ActivityPaySuccessBinding

    override fun getStatusBarColorRes(): Int {
        return R.color.color_ff15c893
    }

    override fun getNavigationBarColorRes(): Int {
        return R.color.color_ff15cebf
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding type is an import alias for GifLayoutBaseBinding. Views are looked up by id
        // on its root rather than through generated fields.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pay_success)
        binding.root.findViewById<View>(R.id.btn_location).setOnClickListener {
            // MainActivity here is the import alias for AppMainActivity, not the MainActivity
            // class in this package.
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra("requestCode", 2)
                    .putExtra("resultCode", RESULT_OK)
                    .putExtra("enter_location", true)
                    .putExtra("pay_success", true)
                    .putExtra("disconnect", true)
            )
            // Finishing removes this screen from the back stack after the main screen is launched.
            finish()
        }
        // The Done intent matches the location intent except that it lacks enter_location.
        binding.root.findViewById<View>(R.id.btn_done).setOnClickListener {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra("requestCode", 2)
                    .putExtra("resultCode", RESULT_OK)
                    .putExtra("pay_success", true)
                    .putExtra("disconnect", true)
            )
            finish()
        }

    }

    /**
     * Back is redirected to the same intent as Done. super.onBackPressed is not called, so the
     * default close does not run.
     */
    override fun onBackPressed() {
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra("requestCode", 2)
                .putExtra("resultCode", RESULT_OK)
                .putExtra("pay_success", true)
                .putExtra("disconnect", true)
        )
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Lottie keeps the animation's progress between pause and resume, so playback continues
        // where it stopped.
        binding.root.findViewById<LottieAnimationView>(R.id.animation_view).resumeAnimation()
    }

    override fun onPause() {
        super.onPause()
        binding.root.findViewById<LottieAnimationView>(R.id.animation_view).pauseAnimation()
    }
}
