package alarmsettings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.image.request.RxBus
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

/**
 * Intro page whose two rows show or hide on each EventSetAlarmIntroFirst from the RxBus.
 */
class SetAlarmIntroFirstFragment : Fragment() {

    // The bus subscription of the current view; each view makes its own and drops it with the view.
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_set_alarm_first, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks the views up in the fragment's current view, so nothing happens once it is gone
        RxBus.observe(RxEvent.EventSetAlarmIntroFirst::class.java)
            .map { event ->
                if (event.isVisible) {
                    // Both rows always switch together, so they are never out of step.
                    this.view?.findViewById<LinearLayout>(R.id.setAlarmIntroFirstVisible)?.visibility = View.VISIBLE
                    this.view?.findViewById<LinearLayout>(R.id.setAlarmIntroFirstVisible2)?.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps both rows' space, so the page layout does
                    // not shift when they hide.
                    this.view?.findViewById<LinearLayout>(R.id.setAlarmIntroFirstVisible)?.visibility = View.INVISIBLE
                    this.view?.findViewById<LinearLayout>(R.id.setAlarmIntroFirstVisible2)?.visibility = View.INVISIBLE
                }
            }.subscribe().addTo(disposables)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

}
