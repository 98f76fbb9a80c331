/*
 * Holds role names as string constants in a companion object, read as ComposeSemanticsRole.Button
 * and so on without an instance.
 */
package com.deque.axe.android.accessibilitynodeutils

class ComposeSemanticsRole {
    companion object {
        val Button = "Button"
        val Checkbox = "Checkbox"
        val Switch = "Switch"
        val RadioButton = "RadioButton"
        val Tab = "Tab"
        val Image = "Image"
        val DropdownList = "DropdownList"
        val EditText = "EditText"
        val TextView = "TextView"
    }
}
