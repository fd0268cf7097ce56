/*
 * Chains the app bar background animations: when the watched animation ends, a new animated vector
 * drawable is put into the app bar background view and stored as the activity's animatableRtoC
 * with callbackRtoC registered on it.
 */
package app.main.location

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class AppBarIconStartCallback(activity: MainActivity) : Animatable2Compat.AnimationCallback() {

    private val activity = activity

    override fun onAnimationEnd(drawable: Drawable) {
        this.activity.findViewById<AppCompatImageView>(R.id.mainImgAppBarBg)
            .setImageDrawable(
                AnimatedVectorDrawableCompat.create(
                    this.activity.applicationContext,
                    R.drawable.animated_vector_to_curve
                )
            )
        // The drawable is read back from the view, so setImageDrawable must run first or the old
        // drawable would be stored; the cast works because AnimatedVectorDrawableCompat implements
        // Animatable2Compat.
        this.activity.animatableRtoC =
            (this.activity.findViewById<View>(R.id.mainImgAppBarBg) as ImageView).drawable as Animatable2Compat
        this.activity.animatableRtoC?.registerAnimationCallback(this.activity.callbackRtoC)
    }

}
