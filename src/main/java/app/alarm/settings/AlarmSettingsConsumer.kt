/*
 * Accepts any value and casts it to nullable AlarmSettings; other non-null types throw
 * ClassCastException.
 */
package app.alarm.settings

import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.models.AlarmSettings

object AlarmSettingsConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        val settings = t as AlarmSettings?
    }
}
