/*
 * Registers one instance of each built-in rule by name. configureRuleData copies each built-in
 * rule's metadata into axeConf.rules under the name's className. It then creates each custom rule
 * class listed in axeConf.customRules through its no-argument constructor, keeps those instances
 * in customRuleClasses, and records their metadata under the class's simple name. axeConf must be
 * assigned before configureRuleData runs. ignoredRules and ignoreByViewIdResourceName start empty,
 * and nothing here fills or reads them.
 */
package com.deque.axe.android.config

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeRule
import com.deque.axe.android.conf.RuleConf
import com.deque.axe.android.conf.RuleRunnerConfig
import com.deque.axe.android.rules.ActiveViewName
import com.deque.axe.android.rules.AxeRuleName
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
import com.deque.axe.android.rules.NestedFocusableElement
import com.deque.axe.android.rules.ScreenOrientation
import com.deque.axe.android.rules.ScreenTitle
import com.deque.axe.android.rules.SwitchName
import com.deque.axe.android.rules.TouchSizeWcag
import com.deque.axe.android.rules.TouchTargetSpacing

class RuleRunnerConfigImpl: RuleRunnerConfig {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so
     * configureRuleData needs it set first.
     */
    lateinit var axeConf: AxeConf

    /**
     * Each built-in rule is built once, with this object, and the same instance stays in the map
     * across later configureRuleData calls; keying by rule name allows one rule per name.
     */
    override val axeRuleClasses: HashMap<AxeRuleName, AxeRule> = hashMapOf(
        AxeRuleName.ACTIVE_VIEW_NAME to ActiveViewName(),
        AxeRuleName.CHECK_BOX_NAME to CheckBoxName(),
        AxeRuleName.COLOR_CONTRAST to ColorContrast(),
        AxeRuleName.EDIT_TEXT_NAME to EditTextName(),
        AxeRuleName.EDIT_TEXT_VALUE to EditTextValue(),
        AxeRuleName.FOCUSABLE_TEXT to FocusableText(),
        AxeRuleName.IMAGE_VIEW_NAME to ImageViewName(),
        AxeRuleName.INACCESSIBLE_ACTION to InaccessibleAction(),
        AxeRuleName.LABEL_IN_NAME to LabelInName(),
        AxeRuleName.LABEL_AT_FRONT to LabelAtFront(),
        AxeRuleName.NESTED_ACTIVE_CONTROL to NestedActiveControl(),
        AxeRuleName.NESTED_ELEMENT_NAME to NestedElementName(),
        AxeRuleName.NESTED_FOCUSABLE_ELEMENT to NestedFocusableElement(),
        AxeRuleName.SWITCH_NAME to SwitchName(),
        AxeRuleName.TOUCH_TARGET_SIZE to TouchSizeWcag(),
        AxeRuleName.TOUCH_TARGET_SPACING to TouchTargetSpacing(),
        AxeRuleName.SCREEN_ORIENTATION to ScreenOrientation(),
        AxeRuleName.SCREEN_TITLE to ScreenTitle()
    )

    override val customRuleClasses: HashSet<AxeRule> = HashSet()
    override val ignoredRules: HashSet<AxeRuleName> = HashSet()
    override val ignoreByViewIdResourceName: HashMap<String, HashSet<AxeRuleName>> = HashMap()

    override fun configureRuleData() {
        //first add in the AxeRule impact levels to the axeConf
        for (rule in axeRuleClasses) {
            // A RuleConf already stored under this key is overwritten, so each call refreshes the
            // built-in entries from the rules' current fields.
            axeConf.rules[rule.key.className] = RuleConf(
                rule.value.impact,
                rule.value.standard,
                rule.value.category,
                rule.value.successCriteria,
                rule.value.summary,
                rule.value.experimental
            )
        }
        //then add classes for custom rules
        customRuleClasses.clear()
        // The set was cleared just above, so a repeated call rebuilds it from fresh instances
        // instead of keeping the earlier ones. getDeclaredConstructor needs a constructor with no
        // parameters.
        for (ruleClass in axeConf.customRules) {
            // A null result skips the entry and gives it no RuleConf, and any exception from
            // construction stops the loop.
            val rule = ruleClass.getDeclaredConstructor().newInstance() ?: continue

            customRuleClasses.add(rule)

            // Custom entries are written after the built-in ones. A custom class whose simple name
            // equals a built-in className therefore replaces that built-in's RuleConf.
            axeConf.rules[ruleClass.simpleName] = RuleConf(
                rule.impact,
                rule.standard,
                rule.category,
                rule.successCriteria,
                rule.summary,
                rule.experimental)
        }
    }
}
