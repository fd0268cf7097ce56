package app.intro.fragments

import androidx.fragment.app.Fragment
import tr.gov.elbedor.namazvaktim.R

/**
 * The first intro slide: a title and a text.
 */
class IntroFirstFragment : Fragment(R.layout.fragment_intro_first)
