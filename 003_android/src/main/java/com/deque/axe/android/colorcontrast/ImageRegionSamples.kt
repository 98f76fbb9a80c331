package com.deque.axe.android.colorcontrast

import com.deque.axe.android.wrappers.AxePoint
import com.deque.axe.android.wrappers.AxeRect

class ImageRegionSamples (image: AxeImage, bounds: AxeRect) {
    val image = image
    var bounds = bounds

    /**
     * Read-only lists that start empty; unlike bounds, these references can never be reassigned.
     */
    val topPoints: List<AxePoint> = arrayListOf()
    val bottomPoints: List<AxePoint> = arrayListOf()
    val leftPoints: List<AxePoint> = arrayListOf()
    val rightPoints: List<AxePoint> = arrayListOf()

    // colors
    val sampledColors: List<AxeColor> = arrayListOf()
    val lightColors: List<AxeColor> = arrayListOf()
    val darkColors: List<AxeColor> = arrayListOf()
    val edgeColors: List<AxeColor> = arrayListOf()
    val textColors: List<AxeColor> = arrayListOf()
    val backgroundColors: List<AxeColor> = arrayListOf()
}
