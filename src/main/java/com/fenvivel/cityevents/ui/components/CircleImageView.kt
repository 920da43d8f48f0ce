package com.fenvivel.cityevents.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import kotlin.math.min

/**
 * A round image that shows the initials given to SetInits, over its circleBackgroundColor, while
 * it has no photo.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    de.hdodenhof.circleimageview.CircleImageView(context, attrs) {

    private var initials = ""
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    fun SetInits(initials: String) {
        this.initials = initials
        invalidate()
    }

    // The base class draws no initials while it has no bitmap; setImageBitmap(null) leaves a
    // BitmapDrawable without one.
    override fun onDraw(canvas: Canvas) {
        val image = drawable
        if (image != null && (image !is BitmapDrawable || image.bitmap != null)) return super.onDraw(canvas)
        val radius = min(width, height) / 2f
        backgroundPaint.color = circleBackgroundColor
        canvas.drawCircle(width / 2f, height / 2f, radius, backgroundPaint)
        textPaint.textSize = radius * 0.8f
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(initials, width / 2f, baseline, textPaint)
    }
}
