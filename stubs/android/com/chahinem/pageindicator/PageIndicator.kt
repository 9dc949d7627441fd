// Stand-in for PageIndicator (com.chahinem.pageindicator): a row of dots, one per item of the
// RecyclerView it is attached to, the dot of the first fully visible item drawn solid.
package com.chahinem.pageindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var recyclerView: RecyclerView? = null
    private var count = 0
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    fun attachTo(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
        })
        // The adapter may come later and change its items: each layout pass counts them again.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
            val items = recyclerView.adapter?.itemCount ?: 0
            if (items != count) {
                count = items
                requestLayout()
            }
            invalidate()
        }
    }

    private fun currentPage(): Int {
        val manager = recyclerView?.layoutManager as? LinearLayoutManager ?: return 0
        val position = manager.findFirstCompletelyVisibleItemPosition()
        return if (position != RecyclerView.NO_POSITION) position else manager.findFirstVisibleItemPosition()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((maxOf(count, 1) * SPACING_DP * density).toInt(), widthMeasureSpec),
            resolveSize((2 * SPACING_DP * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count == 0) return
        val spacing = SPACING_DP * density
        val radius = 3 * density
        val startX = (width - (count - 1) * spacing) / 2
        val y = height / 2f
        val current = currentPage()
        for (i in 0 until count) {
            paint.alpha = if (i == current) 255 else 80
            canvas.drawCircle(startX + i * spacing, y, radius, paint)
        }
    }

    private companion object {
        const val SPACING_DP = 12
    }
}
