/*
 * Base rule for checks that apply only to views of one role, with a shared helper for finding a
 * name. isApplicable matches the view's role against the role fixed at construction. Subclasses
 * call findTextOrDescription to fall back on the text or content description of direct children
 * when no name is given.
 */
package com.deque.axe.android.rules.base

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import java.util.concurrent.atomic.AtomicReference

/**
 * Rules that inherit from this class indicate that the rule
 * extraction of this rule is based off of a specific view.
 */
open class ModifiableViewName(
    standard: String,
    category: String,
    successCriteria: String,
    impact: Int,
    summary: String,
    private val applicableRole: AndroidElementRole
) : AxeRule(standard, category, successCriteria, impact, summary, false) {
    override fun isApplicable(axeView: AxeView): Boolean {
        // The role passes through propCollector under "Role" on every call, including for views
        // that turn out not to match.
        val role = propCollector("Role", axeView.role)
        return applicableRole == role
    }

    companion object {
        @JvmStatic
        protected fun findTextOrDescription(
            viewName: String?,
            axeView: AxeView?
        ): String? {
            if (axeView == null) {
                return null
            }

            // Only direct children are checked. Each child with text or a description overwrites
            // the previous value, so the last such child wins: children with text "Play" then
            // description "Pause" give "Pause". If no child qualifies, the result is null.
            if (viewName == null && axeView.children.isNotEmpty()) {
                val reference = AtomicReference<String>()
                axeView
                    .children
                    .forEach {
                        captureTextOrDescription(
                            reference,
                            it
                        )
                    }
                return reference.get()
            }

            return viewName
        }

        private fun captureTextOrDescription(
            reference: AtomicReference<String>,
            axeView: AxeView
        ) {
            // Text takes precedence over content description; a child with neither leaves the
            // reference untouched.
            if (axeView.text != null) {
                reference.set(axeView.text)
                return
            }
            if (axeView.contentDescription != null) {
                reference.set(axeView.contentDescription)
            }
        }
    }
}
