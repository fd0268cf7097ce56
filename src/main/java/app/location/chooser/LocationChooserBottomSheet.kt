/*
 * Shows a bottom sheet with two cards, map and list. Tapping either card passes that card to the
 * hosting context, which must implement LocationChooserClickListener, and then closes the sheet.
 * onAttach takes the listener, onCreateView inflates and keeps the root view, onViewCreated gives
 * each card its own click handler, and onDestroyView drops both references.
 */
package app.location.chooser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.card.MaterialCardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import tr.gov.elbedor.namazvaktim.R

class LocationChooserBottomSheet : BottomSheetDialogFragment() {
    private var listener: LocationChooserClickListener? = null
    private var rootView: View? = null

    interface LocationChooserClickListener {
        fun onLocationChooserClick(view: View)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is checked on attach, so a host without the interface fails at once with
        // ClassCastException rather than on the first tap.
        if (context is LocationChooserClickListener) {
            listener = context
        } else {
            throw ClassCastException(
                "$context must implement LocationChooserClickListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Normal style (0) with the bottom sheet theme
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragmentStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.fragment_bottomsheet_location_chooser,
            container,
            false
        )
        return rootView
    }

    override fun onDestroyView() {
        // Cleared with the view, so a click arriving afterwards finds a null listener and skips
        // the callback.
        listener = null
        rootView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<MaterialCardView>(R.id.bsLocationChooserCvMap)
            .setOnClickListener(LocationChooserClickHandler(this))
        view.findViewById<MaterialCardView>(R.id.bsLocationChooserCvList)
            .setOnClickListener(LocationChooserClickHandler(this))
    }

    /**
     * Holds the sheet to reach its private listener and rootView, and picks the branch from the
     * clicked view's id.
     */
    private class LocationChooserClickHandler(private val sheet: LocationChooserBottomSheet)  : View.OnClickListener {
        override fun onClick(view: View) {
            // Ids other than the two cards fall through with no effect.
            when(view.id) {
                R.id.bsLocationChooserCvMap -> {
                    // With no listener the click is not passed on, but rootView is still cleared
                    // and dismiss() still runs.
                    sheet.listener?.let {
                        val mapChooser: MaterialCardView =
                            sheet.requireView().findViewById(R.id.bsLocationChooserCvMap)
                        it.onLocationChooserClick(mapChooser)
                    }
                    sheet.rootView = null
                    sheet.dismiss()
                }
                R.id.bsLocationChooserCvList -> {
                    sheet.listener?.let {
                        val listChooser: MaterialCardView =
                            sheet.requireView().findViewById(R.id.bsLocationChooserCvList)
                        it.onLocationChooserClick(listChooser)
                    }
                    sheet.rootView = null
                    sheet.dismiss()
                }
            }
        }
    }

}
