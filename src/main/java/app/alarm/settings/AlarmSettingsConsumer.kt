package app.alarm.settings

import e0.a.t.c
import tr.gov.elbedor.namazvaktim.models.AlarmSettings

object AlarmSettingsConsumer : c<Any?> {
    /**
     * A null t passes the cast; any other non-AlarmSettings value throws ClassCastException.
     */
    override fun e(t: Any?) {
        val settings = t as AlarmSettings?
    }
}
