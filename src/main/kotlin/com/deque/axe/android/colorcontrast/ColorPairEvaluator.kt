/*
 * Collects colour pairs one at a time, keeps the pair with the highest contrast ratio as best, and
 * exposes its colours through getForeground and getBackground, which stay null until addPair is
 * called. Each new pair is checked against every earlier pair, and the counters that check raises
 * drive level. Level is NONE before any pair and HIGH after the first. It moves to MID once any
 * counter passes 1 and to LOW once any passes 3. The counters only grow, so the level never
 * returns to a higher grade.
 */
package com.deque.axe.android.colorcontrast

class ColorPairEvaluator {

    private var bestPair: ColorPair? = null

    @JvmField
    var level: ColorContrastResult.ContrastLevel = ColorContrastResult.ContrastLevel.NONE

    fun addPair(pair: ColorPair): ColorPairEvaluator {
        if (bestPair == null) {
            bestPair = pair
            level = ColorContrastResult.ContrastLevel.HIGH
        }
        // On the first call this compares the pair with itself and keeps it; a later pair must
        // beat the best ratio strictly, so ties keep the earlier pair.
        if (bestPair!!.contrastRatio() < pair.contrastRatio()) {
            bestPair = pair
        }

        // The new pair is added to pairs only after this loop, so the first call checks nothing.
        // With counters starting at 1, a second pair unlike the first raises distinctCount to 2,
        // giving MID. A third pair unlike both raises it to 4, giving LOW.
        for (earlierPair in pairs) {
            if (!earlierPair.isSimilarTo(pair)) {
                //colors are different
                distinctCount++
                differentCount++
            } else if (earlierPair.isSimilarTo(pair) && earlierPair.foreground.isAlmostVisiblySameColor(earlierPair.background) && pair.foreground.isAlmostVisiblySameColor(pair.background)) {
                //a color has been found without contrast
                similarCount++
                similarPairCount++
            }
        }

        if (distinctCount > 3 || differentCount > 3 || similarCount > 3 || similarPairCount > 3) {
            level = ColorContrastResult.ContrastLevel.LOW
        }
        else if (distinctCount > 1 || differentCount > 1 || similarCount > 1 || similarPairCount > 1) {
            level = ColorContrastResult.ContrastLevel.MID
        }

        pairs.add(pair)
        return this
    }

    private val pairs = mutableListOf<ColorPair>()

    /**
     * Each counter starts at 1, so one increment is enough to pass the MID threshold.
     */
    @Transient
    private var distinctCount = 1
    @Transient
    private var differentCount = 1
    @Transient
    private var similarCount = 1
    @Transient
    private var similarPairCount = 1

    fun getForeground(): AxeColor? {
        return bestPair?.foreground
    }

    fun getBackground(): AxeColor? {
        return bestPair?.background
    }

}
