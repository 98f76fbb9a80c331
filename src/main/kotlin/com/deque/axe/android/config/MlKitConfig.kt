package com.deque.axe.android.config

import androidx.annotation.Keep
import com.deque.axe.android.wrappers.AxeRect

class MlKitConfig {
    /**
     * Shared global map keyed by bounds, so a repeated rectangle replaces its earlier text.
     */
    @Keep
    companion object {
        /**
         * mlKitBoundsToTextMap represents a HashMap holding all the ML Kit text visual element bounds and text value.
         */
        @JvmStatic
        val mlKitBoundsToTextMap = HashMap<AxeRect, String>()
    }
}
