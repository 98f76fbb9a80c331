package com.deque.axe.android.colorcontrast

class ColorSampleGroup (firstColor: AxeColor) {

    /**
     * Starts empty even though count starts at 1 and firstColor is set.
     */
    internal val colors: ArrayList<AxeColor> = arrayListOf()
    internal var firstColor = firstColor
    internal var lastColor = firstColor
    internal var count = 1
    internal var dirty = false
    internal var complete = false
    internal var visible = true
    internal var enabled = true

}
