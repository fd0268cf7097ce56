// Stands for AppIntro (com.github.appintro:appintro): only the members the app calls.
package com.github.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A screen of slides: the bottom bar holds Skip (when enabled) and Next, which becomes Done on the
 * last slide; Done and Skip call onDonePressed with the shown slide.
 */
abstract class AppIntro : AppCompatActivity() {

    private val slides = ArrayList<Fragment>()
    private lateinit var pager: ViewPager
    private lateinit var bar: LinearLayout
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private var doneText: CharSequence = "Done"

    var isSkipButtonEnabled: Boolean = true
        set(value) {
            field = value
            if (this::skipButton.isInitialized) skipButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    private val pagerAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = slides[position]
            override fun getCount() = slides.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager(this).apply { id = View.generateViewId() }
        skipButton = Button(this).apply {
            text = "Skip"
            setOnClickListener { onSkipPressed(currentSlide()) }
        }
        nextButton = Button(this).apply { setOnClickListener { onNextOrDone() } }
        // The bar holds only the two buttons in this stub, while AppIntro also shows a page
        // indicator between them.
        bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(skipButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(nextButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        val root = FrameLayout(this)
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateButtons()
        })
        isSkipButtonEnabled = isSkipButtonEnabled
        updateButtons()
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        pagerAdapter.notifyDataSetChanged()
        updateButtons()
    }

    fun setBarColor(color: Int) {
        bar.setBackgroundColor(color)
    }

    fun setDoneText(text: CharSequence?) {
        doneText = text ?: "Done"
        updateButtons()
    }

    open fun onDonePressed(currentFragment: Fragment?) {}

    open fun onSkipPressed(currentFragment: Fragment?) = onDonePressed(currentFragment)

    private fun currentSlide(): Fragment? = slides.getOrNull(pager.currentItem)

    private fun isLastSlide() = pager.currentItem >= slides.size - 1

    private fun onNextOrDone() {
        if (isLastSlide()) onDonePressed(currentSlide()) else pager.currentItem = pager.currentItem + 1
    }

    private fun updateButtons() {
        if (!this::nextButton.isInitialized) return
        nextButton.text = if (isLastSlide()) doneText else "Next"
    }
}
