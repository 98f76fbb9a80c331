package com.deque.axe.android.constants

/**
 * Global state which determines the behavior of the Axe engine.
 */
object Config {
    /**
     * Recomputed on every read, so each access repeats the class lookups. True when either test
     * class is on the classpath.
     */
    val UNDER_TEST: Boolean
        get() = isClassInTest("com.deque.axe.android.AxeTest")
                || isClassInTest("com.deque.mobile.devtools.AxeDevToolsViewBuilderTest")

    var AXE_VERSION: String = "0.0"

    /**
     * Looks for a class that is unique to our test environment.
     */
    private fun isClassInTest(
        className: String
    ) = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
