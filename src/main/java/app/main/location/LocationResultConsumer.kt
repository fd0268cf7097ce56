/*
 * Handles a location response by building a ResultLocation from the response's location and prayer
 * times, plus the district, city, country and coordinates held by the MonthlyTimesLoader parent.
 * If the activity's user settings have no fajr background yet, it copies the six backgrounds of
 * the first prayer time into them and saves them on the io scheduler. It then saves the location
 * on the io scheduler and passes the result, on the main thread, to a PrayerTimeLoader built on
 * this consumer. A null or unsuccessful response, or one without resultLocation, shows a dialog
 * that can't be cancelled instead.
 */
package app.main.location

import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.UpdateMyLocationCallable
import app.alarm.settings.dao.UpdateUserSettingsCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.FinishAffinityListener
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MonthlyTimesLoader
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

/**
 * T is cast to ResultLocationResponse in accept, so the stream feeding this consumer must emit
 * that type or null.
 */
class LocationResultConsumer<T>(val parent: MonthlyTimesLoader<*>) : Consumer<T>{
	val callbackOwner get() = parent


	public override fun accept(t: T) {
		val response = t as ResultLocationResponse?

		if (response != null && response.isSuccessful && response.resultLocation != null) {
			val location = ResultLocation()
			location.location = response.resultLocation!!.location!!
			if (location.location != null)
			{
				// The id comes from the activity's firstLocation, not from the response;
				// PrayerTimeLoader later reads prayer_times rows by this same id.
				location.location!!.id = parent.activity.firstLocation.location!!.id
			}
			if (location.location != null)
			{
				location.location!!.district = parent.district
			}
			if (location.location != null)
			{
				location.location!!.city = parent.city
			}
			if (location.location != null)
			{
				location.location!!.country = parent.country
			}
			if (location.location != null)
			{
				// Only the time zone comes from the response; the names and coordinates come from
				// the parent.
				location.location!!.timeZone = response.resultLocation!!.location!!.timeZone
			}
			if (location.location != null)
			{
				location.location!!.latitude = parent.userLocation.latitude
			}
			if (location.location != null)
			{
				location.location!!.longitude = parent.userLocation.longitude
			}
			location.prayerTimes = response.resultLocation!!.prayerTimes!!
			// Backgrounds are filled only while fajrBg is null, so values already set are kept;
			// all six come from prayerTimes[0], which must exist.
			if (parent.activity.userSettings != null && parent.activity.userSettings!!.fajrBg == null)
			{
				parent.activity.userSettings!!.fajrBg = response.resultLocation!!.prayerTimes!![0].fajrBg
				parent.activity.userSettings!!.sunBg = response.resultLocation!!.prayerTimes!![0].sunBg
				parent.activity.userSettings!!.dhuhrBg = response.resultLocation!!.prayerTimes!![0].dhuhrBg
				parent.activity.userSettings!!.asrBg = response.resultLocation!!.prayerTimes!![0].asrBg
				parent.activity.userSettings!!.ishaBg = response.resultLocation!!.prayerTimes!![0].ishaBg
				parent.activity.userSettings!!.maghribBg = response.resultLocation!!.prayerTimes!![0].maghribBg

				/* Update user settings */
				val userSettingsDao = NVDatabase.getInstance().userSettingsDao() as UserSettingsDaoImpl
				// This save runs on its own with no handlers, and the location update below does
				// not wait for it.
				Completable.fromCallable(UpdateUserSettingsCallable(userSettingsDao, parent.activity.userSettings!!))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe()
			}
			val myLocation = location.location!!
			val locationDao = NVDatabase.getInstance().locationDao()
			// The callable's result is emitted to PrayerTimeLoader, which ignores it and keeps
			// using location.
			Observable.fromCallable(UpdateMyLocationCallable(locationDao, myLocation))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(PrayerTimeLoader<Int>(this@LocationResultConsumer, location))
		}
		else
		{
			// The dialog's only button hands the message and the activity to
			// FinishAffinityListener.
			val message = parent.activity.getString(R.string.please_try_again)
			AlertDialog.Builder(parent.activity, R.style.AlertDialogStyle)
					.setTitle(R.string.app_name)
					.setMessage(message)
					.setPositiveButton(R.string.OK, FinishAffinityListener(message,
							parent.activity))
					.setCancelable(false)
					.show()
		}
	}
}
