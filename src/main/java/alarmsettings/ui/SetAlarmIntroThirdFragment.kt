package alarmsettings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.image.request.RxBus
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

/**
 * Intro page whose checkbox shows or hides on each EventSetAlarmIntroThird from the RxBus.
 */
class SetAlarmIntroThirdFragment : Fragment() {

    // The bus subscription of the current view; each view makes its own and drops it with the view.
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_set_alarm_third, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks the view up in the fragment's current view, so nothing happens once it is gone
        RxBus.observe(RxEvent.EventSetAlarmIntroThird::class.java)
            .map { event ->
                if (event.isVisible) {
                    this.view?.findViewById<CheckBox>(R.id.setAlarmIntroThirdVisible)?.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the checkbox's space, so the layout stays
                    // put.
                    this.view?.findViewById<CheckBox>(R.id.setAlarmIntroThirdVisible)?.visibility = View.INVISIBLE
                }
            }.subscribe().addTo(disposables)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

}
