/*
 * Shows a confirmation screen that plays a Lottie animation and sends the user to
 * DashboardActivity. The skip button logs an analytics event before navigating; back navigation
 * goes to the same screen without logging.
 */
package br.com.eldatec.sharecoupon.presentation.view

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.presentation.DashboardActivity

import com.airbnb.lottie.LottieAnimationView

import dagger.hilt.android.AndroidEntryPoint

import org.jetbrains.anko.startActivity

@AndroidEntryPoint(AppCompatActivity::class)
class ShareCouponActivity : Hilt_ShareCouponActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_coupon_activity)
        findViewById<LottieAnimationView>(R.id.animation).playAnimation()
        listeners()
    }

    fun listeners(){
        findViewById<Button>(R.id.skip).setOnClickListener {
            Analytics.log(this, "CONFIRMATION_GO_TO_HOME")
            startActivity<DashboardActivity>()
        }
    }

    /**
     * super is not called, so this activity is not finished; the dashboard is started on top of
     * it.
     */
    override fun onBackPressed() { startActivity<DashboardActivity>() }
}
