/*
 * Turns the Material bottom sheet into a sheet that starts hidden and dims its parent more as it
 * is dragged open. The sheet callback keeps the scrim opacity in step with the slide offset and
 * passes every state change to hiddenCallback. The parent CoordinatorLayout is only stored during
 * layout, and the slide handler needs it. While expanded, drags that start outside the sheet are
 * taken over from the parent.
 */
package com.fenvivel.cityevents.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenvivel.cityevents.helpers.AndroidUtilities

class EventSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {
    /**
     * Receives every new sheet state, not only STATE_HIDDEN.
     */
    var hiddenCallback: (Int) -> Unit={}
    private var mScrimOpacity: Float = 0f
    private var parentLayout: CoordinatorLayout? = null
    /**
     * Device touch slop in pixels. Its square is the move threshold for the outside-drag
     * intercept.
     */
    private val mTouchSlop: Int
    private var lastX: Float = 0f
    private var lastY: Float = 0f

    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop

        isHideable = true
        state = BottomSheetBehavior.STATE_HIDDEN
        // The sheet starts hidden, so this peek height only applies once the state changes.
        peekHeight = AndroidUtilities.dp(10)

        setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                hiddenCallback(newState)
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mScrimOpacity = 0f
                    // Resets the scrim so a hidden sheet leaves no dim layer behind.
                    parentLayout?.invalidate()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset > 0 && slideOffset < 1) {
                    // Maps the open fraction to at most half opacity, so an offset of 0.6 gives a
                    // scrim of 0.3.
                    mScrimOpacity = slideOffset * 0.5f
                    // parentLayout is set in onLayoutChild, so a slide before the first layout has
                    // no parent to redraw.
                    parentLayout!!.invalidate()
                }
            }
        })
    }

    override fun getScrimOpacity(parent: CoordinatorLayout, child: V): Float {
        return mScrimOpacity
    }

    // While expanded, a drag that starts outside the sheet and exceeds the touch slop is intercepted
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (state == BottomSheetBehavior.STATE_EXPANDED && !parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt())) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                lastX = event.x
                lastY = event.y
            } else if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                // Squared distances avoid a square root. With a slop of 8, a move of (6, 6) gives
                // 72, which is more than 64, so it is intercepted.
                if (Math.pow(Math.abs(lastX - event.x).toDouble(), 2.0) + Math.pow(Math.abs(lastY - event.y).toDouble(), 2.0) > Math.pow(mTouchSlop.toDouble(), 2.0)) {
                    return true
                }
                // The reference point advances on each smaller move, so a slow drag made of small
                // steps is never intercepted.
                lastX = event.x
                lastY = event.y
            }
        }
        return super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        parentLayout = parent
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    companion object {

        fun <V : View> from(view: V): EventSheetBehavior<V> {
            // Throws if the view is not directly inside a CoordinatorLayout, or if its behavior is
            // another type. The generic cast itself is unchecked.
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")

            return params.behavior as? EventSheetBehavior<V>
                    ?: throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")
        }
    }
}
