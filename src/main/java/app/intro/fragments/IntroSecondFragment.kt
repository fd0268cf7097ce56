package app.intro.fragments

import androidx.fragment.app.Fragment
import tr.gov.elbedor.namazvaktim.R

/**
 * The second intro slide: a title and a text.
 */
class IntroSecondFragment : Fragment(R.layout.fragment_intro_second)
