// Stand-in for Android Auto Image Slider (com.smarteist.autoimageslider): shows one page of its
// adapter at a time with a row of dots for the pages; a horizontal fling turns the page, and
// startAutoCycle() turns it every two seconds, wrapping round after the last page.
package com.smarteist.autoimageslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import kotlin.math.abs

class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var adapter: SliderViewAdapter<SliderViewAdapter.ViewHolder>? = null
    private var holder: SliderViewAdapter.ViewHolder? = null
    private var currentPage = 0
    private var autoCycle = false

    private val density = resources.displayMetrics.density
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private val cycle = object : Runnable {
        override fun run() {
            showPage(currentPage + 1)
            postDelayed(this, SCROLL_TIME_MILLIS)
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) <= abs(velocityY)) return false
            showPage(if (velocityX < 0) currentPage + 1 else currentPage - 1)
            return true
        }
    })

    init {
        setWillNotDraw(false)
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        @Suppress("UNCHECKED_CAST")
        this.adapter = adapter as SliderViewAdapter<SliderViewAdapter.ViewHolder>
        adapter.setDataSetObserver { showPage(currentPage) }
        removeAllViews()
        holder = null
        showPage(0)
    }

    // The stand-in moves its dot and turns its pages without animation.
    fun setIndicatorAnimation(animation: IndicatorAnimationType) {}

    fun setSliderTransformAnimation(animation: SliderAnimations) {}

    fun startAutoCycle() {
        autoCycle = true
        removeCallbacks(cycle)
        postDelayed(cycle, SCROLL_TIME_MILLIS)
    }

    private fun showPage(page: Int) {
        val adapter = adapter ?: return
        val count = adapter.count
        if (count == 0) {
            removeAllViews()
            holder = null
        } else {
            currentPage = page.mod(count)
            val holder = holder ?: adapter.onCreateViewHolder(this).also {
                holder = it
                addView(it.itemView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            adapter.onBindViewHolder(holder, currentPage)
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent) = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val count = adapter?.count ?: 0
        if (count < 2) return
        val radius = 3 * density
        val spacing = 12 * density
        val startX = (width - (count - 1) * spacing) / 2
        val y = height - 12 * density
        for (i in 0 until count) {
            dotPaint.alpha = if (i == currentPage) 255 else 110
            canvas.drawCircle(startX + i * spacing, y, radius, dotPaint)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoCycle) startAutoCycle()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(cycle)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val SCROLL_TIME_MILLIS = 2000L
    }
}
