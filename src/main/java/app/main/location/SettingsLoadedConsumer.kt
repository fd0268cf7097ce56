/*
 * Runs once the user settings have loaded and builds the main screen from them and from the
 * already collected resultLocations. It stores the settings and applies the notification and
 * silent-mode choices. It then fills the location pager with one fragment per location, tints the
 * indicator tabs and schedules a delayed startup step. When isLocationAlwaysUpToDate is set, it
 * binds a Huawei or Google location service; otherwise it stops the location service.
 */
package app.main.location

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.image.request.FinishOnDismissListener
import ui.adapter.PagerFragmentAdapter
import app.prayertimes.fragments.LocationFragment
import app.showcase.MainShowcases
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.tabs.TabLayout
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.JazzyViewPager
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

class SettingsLoadedConsumer(host: MainActivity) : BiConsumer<UserSettings, Throwable> {

    private val host = host

    override fun accept(userSettings: UserSettings?, throwable: Throwable?) {
        // userSettings must be non-null here, or the !! throws NullPointerException; the throwable
        // argument is not read.
        host.activity.userSettings = userSettings!!

        n0.log.Logger.info(
            "isPrayerTimesNotificationActive: %s",
            host.activity.userSettings.isPrayerTimesNotificationActive
        )
        if (host.activity.userSettings.isPrayerTimesNotificationActive) {
            PrayerTimesNotificationService().registerScreenReceiver()
        }

        if (host.activity.userSettings.isSilentModeActive) {
            val manager: NotificationManager =
                host.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification policy access exists only from API 23 (M), so older devices, and
            // devices where access is already granted, get no prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isNotificationPolicyAccessGranted) {
                host.activity.showAskForDoNotDisturb()
            }
        }

        // The first collected location becomes both the selected and the first location and drives
        // the background; an empty resultLocations throws IndexOutOfBoundsException here.
        host.activity.selectedLocation = host.activity.resultLocations[0]
        host.activity.firstLocation = host.activity.resultLocations[0]
        host.activity.updateBackground(host.activity.resultLocations[0])
        host.activity.findViewById<LinearLayoutCompat>(R.id.mainClytDateTime).visibility =
            View.VISIBLE
        host.activity.findViewById<ProgressBar>(R.id.mainPbLoading).visibility = View.GONE

        // An existing adapter is emptied and reused rather than replaced, so the pager keeps the
        // same adapter instance.
        if (!host.activity.hasLocationsAdapter) {
            host.activity.locationsAdapter =
                PagerFragmentAdapter(host.activity.supportFragmentManager, 1,
                    host.activity.findViewById(R.id.mainVpLocation)
                )
        } else {
            host.activity.locationsAdapter!!.fragments.clear()
            host.activity.locationsAdapter!!.notifyDataSetChanged()
        }
        for (location in host.activity.resultLocations) {
            // One page per location, the location passed through the fragment's arguments
            val fragment = LocationFragment()
            val bundle = Bundle()
            bundle.putSerializable(fragment.resultLocationKey, location!!)
            fragment.arguments = bundle
            host.activity.locationsAdapter!!.fragments.add(fragment)
            host.activity.locationsAdapter!!.notifyDataSetChanged()
        }

        // The pager, tab dots and page change listener are set up only while the pager has no
        // adapter, so repeated runs do not add the page change listener again or reset the
        // transition effect.
        if (host.activity.findViewById<JazzyViewPager>(R.id.mainVpLocation).adapter == null) {
            host.activity.findViewById<JazzyViewPager>(R.id.mainVpLocation)
                .setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion)
            // Keeps up to ten pages on each side of the current page alive instead of recreating
            // them.
            host.activity.findViewById<JazzyViewPager>(R.id.mainVpLocation).offscreenPageLimit = 10
            host.activity.findViewById<JazzyViewPager>(R.id.mainVpLocation).adapter =
                host.activity.locationsAdapter
            // With autoRefresh true, the tabs are rebuilt when the adapter's data changes, so
            // later reloads keep the dots in step with the pages.
            host.activity.findViewById<TabLayout>(R.id.mainTlPagerDots).setupWithViewPager(
                host.activity.findViewById(R.id.mainVpLocation),
                true
            )
            host.activity.findViewById<JazzyViewPager>(R.id.mainVpLocation)
                .addOnPageChangeListener(host.activity)
        }

        // With isLocationAlwaysUpToDate set, tab 0 gets the first-location icon and tinting starts
        // at tab 1. With three pages and the flag set, tabs 1 and 2 get white default icons. With
        // the flag clear, tab 0 gets a colorPrimary default icon and tabs 1 and 2 white ones.
        var tabIndex: Int = if (host.activity.getSharedPreferences(
                "namaz_vaktim_pref",
                Context.MODE_PRIVATE
            ).getBoolean("isLocationAlwaysUpToDate", false)) {
            host.activity.findViewById<TabLayout>(R.id.mainTlPagerDots).getTabAt(0)
                ?.setIcon(host.activity.baseContext.getDrawable(R.drawable.location_tab_indicator_first))
            1
        } else {
            0
        }
        while (tabIndex < host.activity.locationsAdapter!!.count) {
            host.activity.findViewById<TabLayout>(R.id.mainTlPagerDots).getTabAt(tabIndex)
                ?.setIcon(host.activity.baseContext.getDrawable(R.drawable.location_tab_indicator_default))
            // These SRC_IN tints match what TabIconColorListener applies on selection changes.
            host.activity.findViewById<TabLayout>(R.id.mainTlPagerDots).getTabAt(tabIndex)?.icon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    if (tabIndex == 0) ContextCompat.getColor(host.activity.baseContext, R.color.colorPrimary) else Color.WHITE,
                    BlendModeCompat.SRC_IN
                )
            ++tabIndex
        }
        // Clearing first drops tab listeners from earlier runs before TabIconColorListener is
        // added, so the listener that switches pages and recolours icons is the only one left.
        host.activity.findViewById<TabLayout>(R.id.mainTlPagerDots).clearOnTabSelectedListeners()
        val tabLayout = host.activity.findViewById<TabLayout>(R.id.mainTlPagerDots)
        val tabIconColorListener = TabIconColorListener(
            activity = host.activity,
            host.activity.findViewById<JazzyViewPager>(R.id.mainVpLocation)
        )
        tabLayout.addOnTabSelectedListener(tabIconColorListener)

        // LocationStartupCallback runs once on the main thread after a 300 ms delay; the
        // Disposable is not kept.
        Observable.timer(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(LocationStartupCallback(host.activity))
            .subscribe()

        host.activity.updateLocationPage(0)

        if (host.activity.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                .getBoolean("isLocationAlwaysUpToDate", false)
        ) {
            // Huawei Mobile Services take precedence; Google Play Services are checked only when
            // HMS is not available.
            if (HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(host.activity) == ConnectionResult.SUCCESS
            ) {
                host.activity.serviceIntent =
                    Intent(host.activity, HMSLocationService::class.java)
            } else {
                // Offer Google's resolution dialog when Play Services are missing but fixable
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(host.activity)
                val playServicesAvailable = if (resultCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                    if (googleApiAvailability.isUserResolvableError(resultCode)) {
                        val errorDialog: Dialog =
                            googleApiAvailability.getErrorDialog(host.activity, resultCode, 2404, null)!!
                        errorDialog.setCancelable(false)
                        errorDialog.setOnDismissListener(FinishOnDismissListener(host.activity))
                        if (!errorDialog.isShowing) {
                            errorDialog.show()
                        }
                    }
                    // On any other result serviceIntent is not assigned here, so no GMS service
                    // is bound.
                    false
                } else {
                    true
                }
                if (playServicesAvailable) {
                    host.activity.serviceIntent =
                        Intent(host.activity, GMSLocationService::class.java)
                }
            }
            // This method sets serviceIntent only on the HMS path or when Play Services report
            // SUCCESS, so nothing is bound unless one of those held or an intent was already set.
            if (host.activity.serviceIntent != null) {
                host.activity.serviceIntent!!.action = host.activity.getString(R.string.location_service)
                // BIND_AUTO_CREATE creates the service if it is not running, and
                // locationServiceConnection must be non-null or the !! throws.
                host.activity.bindService(
                    host.activity.serviceIntent!!,
                    host.activity.locationServiceConnection!!,
                    Context.BIND_AUTO_CREATE
                )
            }
        } else {
            host.activity.stopLocationService()
        }

        // The showcases run only while the BubbleShowCasePrefs store lacks the ALARMS key.
        if (!host.activity
                .getSharedPreferences("BubbleShowCasePrefs", Context.MODE_PRIVATE)
                .contains("ALARMS")
        ) {
            MainShowcases.showShowcases(host.activity, true)
        }
    }

}
