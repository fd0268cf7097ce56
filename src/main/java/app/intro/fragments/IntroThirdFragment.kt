package app.intro.fragments

import androidx.fragment.app.Fragment
import tr.gov.elbedor.namazvaktim.R

/**
 * The third intro slide: a title and a text.
 */
class IntroThirdFragment : Fragment(R.layout.fragment_intro_third)
