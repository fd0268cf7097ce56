package app.intro.fragments

import androidx.fragment.app.Fragment
import tr.gov.elbedor.namazvaktim.R

/**
 * The fourth intro slide: a title and a text.
 */
class IntroFourthFragment : Fragment(R.layout.fragment_intro_fourth)
