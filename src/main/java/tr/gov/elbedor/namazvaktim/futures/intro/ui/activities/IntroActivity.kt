/*
 * Runs a four-slide introduction. On Done, it records in shared preferences that the intro was
 * passed and opens a location chooser bottom sheet. This activity is the sheet's click listener,
 * so taps on the sheet's list and map cards come back to onLocationChooserClick. The list card
 * opens the list chooser. The map card opens the Huawei map screen when Huawei Mobile Services
 * report success; otherwise it opens the Google map screen, but only once Google Play services are
 * available.
 */
package tr.gov.elbedor.namazvaktim.futures.intro.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability
import app.intro.fragments.IntroFirstFragment
import app.intro.fragments.IntroFourthFragment
import app.intro.fragments.IntroSecondFragment
import app.intro.fragments.IntroThirdFragment
import app.location.chooser.LocationChooserBottomSheet
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

/**
 * Namaz Vakitleri uygulaması'nın giriş aktivitesidir.
 *
 * <p>
 * Bu sınıfta uygulamada ilk kurulum tamamlandıktan sonra
 * kullanıcının karşılaşacağı aktivitedir.
 * Bu aktivite içinde uygulamanın işleyişine dair bilgiler verilir.
 * </p>
 */
class IntroActivity : AppIntro(), LocationChooserBottomSheet.LocationChooserClickListener {
    /**
     * Holds the sheet only while onDonePressed shows it. It is set back to null right after show,
     * so each Done press builds a new sheet.
     */
    private var locationChooserSheet: LocationChooserBottomSheet? = null

    /**
     * Activity çalıştırıldığı zaman tetiklenir.
     *
     * @param savedInstanceState Aktivite daha önce tekrar oluşturulduğunda verileri.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        n0.log.Logger.error("onCreate")

        setBarColor(ContextCompat.getColor(baseContext, android.R.color.transparent))
        // With skip turned off, the user has to page through every slide to reach the Done button
        // on the last one.
        isSkipButtonEnabled = false
        setDoneText(baseContext.getString(R.string.OK))

        // Slides appear in the order they are added, so IntroFourthFragment is the page that shows
        // Done.
        addSlide(IntroFirstFragment())
        addSlide(IntroSecondFragment())
        addSlide(IntroThirdFragment())
        addSlide(IntroFourthFragment())
    }

    /**
     * Son sayfada OK butonuna basıldığında tetiklenir.
     *
     * <p>
     * Giriş ekranının geçildiğini kaydeder ve konum seçimi penceresini açar.
     * </p>
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)

        // The file name and key are plain strings, so any code that reads the intro flag must use
        // this same "namaz_vaktim_pref" and "isIntroModePassed" pair.
        val pref = baseContext.getSharedPreferences("namaz_vaktim_pref", MODE_PRIVATE)
        pref.edit {
            putBoolean("isIntroModePassed", true)
        }

        // The elvis reuses a sheet if one is held. Because the field is cleared after show, a new
        // cancelable sheet is built in practice.
        locationChooserSheet = locationChooserSheet ?: LocationChooserBottomSheet().apply {
            isCancelable = true
        }
        locationChooserSheet!!.show(supportFragmentManager, locationChooserSheet!!.tag)
        locationChooserSheet = null
    }

    /**
     * Konum seçimi akışı sırasında kullanıcı tıkladıkça tetiklenir.
     *
     * @param view Tıklanan view.
     */
    override fun onLocationChooserClick(view: View) {
        when (view.id) {
            // Kullanıcı listeden seçmek istediğinde tetiklenir.
            R.id.bsLocationChooserCvList -> {
                startActivity(Intent(this, LocationFromListActivity::class.java))
            }

            // Kullanıcı haritadan seçmek istediğinde tetiklenir.
            R.id.bsLocationChooserCvMap -> {
                // Huawei services are checked first. Only a non-SUCCESS result falls through to
                // the Google Play check, so a device that has both opens the Huawei map screen.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) != ConnectionResult.SUCCESS) {
                    val availability = GoogleApiAvailability.getInstance()
                    val servicesAvailable = when (val resultCode = availability.isGooglePlayServicesAvailable(
                        this
                    )) {
                        ConnectionResult.SUCCESS -> true
                        else -> {
                            // When the user can fix the Play services problem, a non-cancelable
                            // error dialog is shown, and dismissing it finishes this activity.
                            // Either way the branch yields false, so the Google map screen is not
                            // started.
                            val isResolvable =
                                availability.isUserResolvableError(resultCode)
                            if (isResolvable) {
                                val dialog = availability.getErrorDialog(
                                    this,
                                    resultCode,
                                    2404
                                )!!
                                dialog.setCancelable(false)
                                dialog.setOnDismissListener {
                                    finish()
                                }
                                if (dialog.isShowing) {
                                    // Already shown
                                } else {
                                    dialog.show()
                                }
                            }
                            false
                        }
                    }
                    if (servicesAvailable) {
                        startActivity(Intent(this, GMSLocationFromMapActivity::class.java))
                    }
                } else {
                    startActivity(Intent(this, HMSLocationFromMapActivity::class.java))
                }

                // This runs after every map-card tap, whichever branch above was taken.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }
}
