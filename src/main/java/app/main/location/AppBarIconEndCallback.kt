/*
 * When the animation it is registered on finishes, hands control back to the activity by calling
 * setupAppBarAnimation.
 */
package app.main.location

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class AppBarIconEndCallback(activity: MainActivity) : Animatable2Compat.AnimationCallback() {

    private val activity = activity

    override fun onAnimationEnd(drawable: Drawable) {
        this.activity.setupAppBarAnimation()
    }

}
