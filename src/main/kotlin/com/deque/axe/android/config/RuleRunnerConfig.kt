package com.deque.axe.android.config

import android.view.View
import androidx.annotation.Keep
import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeRuleViewHierarchy
import com.deque.axe.android.conf.RuleConf
import com.deque.axe.android.rules.ActiveViewName
import com.deque.axe.android.rules.CheckBoxName
import com.deque.axe.android.rules.ColorContrast
import com.deque.axe.android.rules.EditTextName
import com.deque.axe.android.rules.EditTextValue
import com.deque.axe.android.rules.FocusableText
import com.deque.axe.android.rules.ImageViewName
import com.deque.axe.android.rules.InaccessibleAction
import com.deque.axe.android.rules.LabelAtFront
import com.deque.axe.android.rules.LabelInName
import com.deque.axe.android.rules.NestedActiveControl
import com.deque.axe.android.rules.NestedElementName
import com.deque.axe.android.rules.ScreenOrientation
import com.deque.axe.android.rules.ScreenTitle
import com.deque.axe.android.rules.SwitchName
import com.deque.axe.android.rules.TouchSizeWcag
import com.deque.axe.android.rules.TouchTargetSpacing

/**
 * Global rule configuration manager. indicate what rules to run.
 */
class RuleRunnerConfig(val axeConf: AxeConf) {

    /**
     * The rule classes for the hierarchy type: ScreenOrientation is left out for the accessibility
     * node info hierarchy, and the shared class set is not changed.
     */
    private fun filterRulesBasedOnHierarchy(hierarchyType: HierarchyType): Set<Class<out AxeRule>> {
         if(hierarchyType == HierarchyType.ACCESSIBILITY_NODE_INFO_HIERARCHY) {
            return axeRuleClasses - ScreenOrientation::class.java
        }
        return axeRuleClasses
    }

    /**
     * Also fills axeConf.rules with one RuleConf per rule it returns.
     */
    fun getRuleInstances(hierarchyType: HierarchyType): Set<AxeRule> {
        try {
            // A HashSet, so the rules come back in no defined order.
            val result: MutableSet<AxeRule> = HashSet()

            val ruleClasses = filterRulesBasedOnHierarchy(hierarchyType)
            //Adding the view hierarchy rules depending upon the hierarchy type
            for (clazz in ruleClasses) {
                // Each rule class needs an accessible no-argument constructor. Any failure is
                // rethrown wrapped in RuntimeException.
                val rule = clazz.newInstance()
                result.add(rule)
                axeConf.rules[clazz.simpleName] =
                    RuleConf(rule.impact, rule.standard, rule.summary, rule.experimental)
            }
            //Adding custom rules
            for (clazz in axeConf.customRules) {
                val rule = clazz.newInstance()
                result.add(rule)
                // This runs after the built-in loop, so a custom rule with the same simple name
                // overwrites the built-in's entry.
                axeConf.rules[clazz.simpleName] =
                    RuleConf(rule.impact, rule.standard, rule.summary, rule.experimental)
            }
            return result
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
    @Keep
    companion object {
        /**
         * Stores the set of rule classes to run.
         */
        var axeRuleClasses: MutableSet<Class<out AxeRule>> = HashSet()

        /**
         * Rules that we want to ignore, by view
         */
        val ignoreByViewId = HashMap<Int, MutableSet<String>>()

        /**
         * Rules that we want to ignore by class.
         */
        val ignoreByClass = HashMap<Int, MutableSet<String>>()

        /**
         * Rules that we want to ignore by name.
         */
        val ignoreByName = HashMap<Class<out View>, MutableSet<String>>()

        /**
         * Rules that we want to ignore in general.
         */
        val totallyIgnoredRules = HashSet<String>()

        /**
         * Rules that we want to ignore by resource name.
         */
        val ignoreByViewIdResourceName = HashMap<String, MutableSet<String>>()

        /**
         * Runs once, when the companion is first initialized. The set is shared by every
         * RuleRunnerConfig and can still be changed afterwards.
         */
        init {
            //Adding the view hierarchy rules
            axeRuleClasses.add(ActiveViewName::class.java)
            axeRuleClasses.add(CheckBoxName::class.java)
            axeRuleClasses.add(ColorContrast::class.java)
            axeRuleClasses.add(EditTextName::class.java)
            axeRuleClasses.add(EditTextValue::class.java)
            axeRuleClasses.add(FocusableText::class.java)
            axeRuleClasses.add(ImageViewName::class.java)
            axeRuleClasses.add(LabelInName::class.java)
            axeRuleClasses.add(LabelAtFront::class.java)
            axeRuleClasses.add(NestedActiveControl::class.java)
            axeRuleClasses.add(NestedElementName::class.java)
            axeRuleClasses.add(SwitchName::class.java)
            axeRuleClasses.add(TouchSizeWcag::class.java)
            axeRuleClasses.add(TouchTargetSpacing::class.java)
            axeRuleClasses.add(InaccessibleAction::class.java)
            axeRuleClasses.add(ScreenOrientation::class.java)
            axeRuleClasses.add(ScreenTitle::class.java)
        }

    }

}
