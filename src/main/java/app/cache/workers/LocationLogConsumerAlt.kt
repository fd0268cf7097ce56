/*
 * Success consumer that ignores the response and logs, at verbose level, the remote location ID of
 * its location. It throws if that location's inner location is null.
 */
package app.cache.workers

import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class LocationLogConsumerAlt(val location: ResultLocation) : Consumer<ResultLocationResponse> {
    override fun accept(response: ResultLocationResponse) {
        n0.log.Logger.verbose("locationApiService for %d", location.location!!.remoteLocationID)
    }
}
