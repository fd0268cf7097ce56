// Stands for the Kotlin Android Extensions synthetic view accessors of layout activity_main (kotlinx.android.synthetic).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import tr.gov.elbedor.namazvaktim.R

val Activity.mainFrameLayout: FrameLayout get() = findViewById(R.id.mainFrameLayout)
val Activity.mainImgBackground: AppCompatImageView get() = findViewById(R.id.mainImgBackground)
val Activity.mainAppbar: AppBarLayout get() = findViewById(R.id.mainAppbar)
val Activity.mainImgAppBarBg: AppCompatImageView get() = findViewById(R.id.mainImgAppBarBg)
val Activity.mainRlytMenuBtn: RelativeLayout get() = findViewById(R.id.mainRlytMenuBtn)
val Activity.mainRlytKaabaBtn: RelativeLayout get() = findViewById(R.id.mainRlytKaabaBtn)
val Activity.mainRlytAddLocationBtn: RelativeLayout get() = findViewById(R.id.mainRlytAddLocationBtn)
val Activity.mainRlytMosqueLocationsBtn: RelativeLayout get() = findViewById(R.id.mainRlytMosqueLocationsBtn)
val Activity.mainTvLocationTitle: TextSwitcher get() = findViewById(R.id.mainTvLocationTitle)
val Activity.mainTvLocationRemainingTimeStr: TextSwitcher get() = findViewById(R.id.mainTvLocationRemainingTimeStr)
val Activity.mainTvLocationRemainingTime: TextSwitcher get() = findViewById(R.id.mainTvLocationRemainingTime)
val Activity.mainTvLocationDate: AppCompatTextView get() = findViewById(R.id.mainTvLocationDate)
val Activity.mainTvLocationHijriDate: AppCompatTextView get() = findViewById(R.id.mainTvLocationHijriDate)
val Activity.mainTvLocationTime: AppCompatTextView get() = findViewById(R.id.mainTvLocationTime)
val Activity.mainTvLocalTime: AppCompatTextView get() = findViewById(R.id.mainTvLocalTime)
val Activity.mainTlPagerDots: TabLayout get() = findViewById(R.id.mainTlPagerDots)
