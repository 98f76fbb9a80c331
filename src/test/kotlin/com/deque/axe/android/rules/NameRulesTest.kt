/*
 * Checks the naming rules one at a time, each on a screen built for it from view() nodes stacked
 * in 50 px bands. view() derives the rest of a node from its role and the click flag: it sets the
 * class name, focusability, checkability and the CLICK action. word() makes a recognised-text box
 * inside a view's band, and scan() passes those boxes as mlKitData, so that rules can see text
 * drawn in images. of() turns each view's results into one status or null. labelScreen is built
 * once, lazily, and shared by the two label tests.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.BUTTON
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.EDIT_TEXT
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.IMAGE
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.IMAGE_BUTTON
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.SWITCH
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.VIEW_GROUP
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.rect
import com.deque.axe.android.rootNode
import com.deque.axe.android.scanData
import com.deque.axe.android.statuses
import com.deque.axe.android.wrappers.TextBoundsInScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Each rule of issue 3 scans a screen built for it; the views are listed with the statuses they should get. */
class NameRulesTest {
    /** A node in a 200x50 box at [y]; clickable nodes have the click action and are focusable, as edit fields are. */
    private fun view(
        id: String, y: Int, role: AndroidElementRole = AndroidElementRole.NONE, text: String? = null, cd: String? = null,
        hint: String? = null, parent: String = "root", click: Boolean = false, important: Boolean = true,
        labeledBy: String? = null, labelFor: String? = null,
    ) = AxeNodeInfo(
        id = id, parentId = parent, role = role, text = text, contentDescription = cd, hintText = hint,
        className = if (role == IMAGE) "android.widget.ImageView" else "android.widget.LinearLayout",
        isClickable = click, isFocusable = click || role == EDIT_TEXT, isCheckable = role == SWITCH,
        actionList = if (click) listOf(AxeAction.CLICK) else emptyList(), isImportantForAccessibility = important,
        labeledById = labeledBy, labelForId = labelFor, boundsInScreen = rect(0, y, 200, y + 50),
    )

    /**
     * The root always comes first. Each test's nodes follow it, and the words travel with the scan
     * data as its ML Kit text.
     */
    private fun scan(vararg nodes: AxeNodeInfo, words: List<TextBoundsInScreen> = emptyList()): AxeResult =
        AxeRunner(scanData(rootNode(), *nodes, mlKitData = words), AxeConf()).run()!!

    /** The status [rule] gave each view, null where it did not apply. */
    private fun AxeResult.of(rule: String, vararg ids: String) = ids.map { statuses(rule, it).singleOrNull() }

    /**
     * The box spans x 10 to 60 and y+10 to y+40, so it lies inside the 200x50 band that view()
     * gives a node at the same y. For example, word("SALE", 240) falls within "banner", which
     * covers 240 to 290.
     */
    private fun word(text: String, y: Int) = TextBoundsInScreen(rect(10, y + 10, 60, y + 40), text)

    @Test
    fun `ActiveViewName needs a name on a clickable view, through its own, a hint, a label, a child or an ancestor`() {
        // "play" and "stop" are both named buttons that are not important for accessibility.
        // "play" passes because it sits inside the card, which has a content description, while
        // "stop" has no ancestor but the root and fails. "rowText" is not clickable, so it gets no
        // result.
        val result = scan(
            view("save", 0, BUTTON, text = "Save", click = true),
            view("icon", 60, IMAGE_BUTTON, click = true),
            view("search", 120, IMAGE_BUTTON, click = true, labeledBy = "searchLabel"),
            view("searchLabel", 180, text = "Search"),
            view("row", 240, VIEW_GROUP, click = true),
            view("rowText", 240, text = "Profile", parent = "row"),
            view("card", 300, VIEW_GROUP, cd = "Play song", click = true),
            view("play", 300, BUTTON, text = "Play", parent = "card", click = true, important = false),
            view("stop", 360, BUTTON, text = "Stop", click = true, important = false),
            view("email", 420, EDIT_TEXT, hint = "Email address", click = true),
        )
        assertEquals(listOf("PASS", "FAIL", "PASS", "PASS", "PASS", "FAIL", "PASS"),
            result.of("ActiveViewName", "save", "icon", "search", "row", "play", "stop", "email"))
        assertEquals(listOf(null), result.of("ActiveViewName", "rowText"))
    }

    @Test
    fun `EditTextName needs a label, hint or content description, not only a value`() {
        // "typed" has a value but nothing else and fails. "zip" has a hint, but it is not
        // important for accessibility and sits outside any named container, so it fails. "phone"
        // has the same setup inside a named, clickable form and passes.
        val result = scan(
            view("email", 0, EDIT_TEXT, hint = "Email"),
            view("typed", 60, EDIT_TEXT, text = "abc"),
            view("city", 120, EDIT_TEXT, labeledBy = "cityLabel"),
            view("cityLabel", 180, text = "City"),
            view("name", 240, EDIT_TEXT),
            view("nameLabel", 240, text = "Name", parent = "name"),
            view("form", 300, VIEW_GROUP, cd = "Phone number", click = true),
            view("phone", 300, EDIT_TEXT, hint = "Phone", parent = "form", important = false),
            view("zip", 360, EDIT_TEXT, hint = "Zip", important = false),
        )
        assertEquals(listOf("PASS", "FAIL", "PASS", "PASS", "PASS", "FAIL"),
            result.of("EditTextName", "email", "typed", "city", "name", "phone", "zip"))
    }

    @Test
    fun `EditTextValue fails a content description that hides the value`() {
        // "masked" fails because its content description leaves out its text. "spoken" passes
        // because its content description contains its text. "empty" has no text to compare, so
        // the result is INCOMPLETE.
        val result = scan(
            view("plain", 0, EDIT_TEXT, text = "me@example.org"),
            view("masked", 60, EDIT_TEXT, text = "me@example.org", cd = "Email"),
            view("spoken", 120, EDIT_TEXT, text = "Berlin", cd = "City, Berlin"),
            view("empty", 180, EDIT_TEXT, cd = "Email"),
        )
        assertEquals(listOf("PASS", "FAIL", "PASS", "INCOMPLETE"),
            result.of("EditTextValue", "plain", "masked", "spoken", "empty"))
    }

    @Test
    fun `SwitchName needs a name on a switch, own or from its focusable ancestor`() {
        // "bluetooth" and "nfc" share the same row and the same flags. They differ only in their
        // own content description, and only "nfc"'s is absent from the row's name, so only "nfc"
        // fails.
        val result = scan(
            view("wifi", 0, SWITCH, text = "Wi-Fi", click = true),
            view("bare", 60, SWITCH, click = true),
            view("row", 120, VIEW_GROUP, cd = "Bluetooth", click = true),
            view("bluetooth", 120, SWITCH, cd = "Bluetooth", parent = "row", important = false),
            view("nfc", 180, SWITCH, cd = "NFC", parent = "row", important = false),
        )
        assertEquals(listOf("PASS", "FAIL", "PASS", "FAIL"), result.of("SwitchName", "wifi", "bare", "bluetooth", "nfc"))
    }

    @Test
    fun `ImageViewName needs a content description on an image assistive technology reaches`() {
        // The word box for "SALE" lies in the band of "banner" and not in that of "gear". This is
        // the only difference between the two images, which sit in the same named container.
        val result = scan(
            view("logo", 0, IMAGE, cd = "Company logo"),
            view("photo", 60, IMAGE),
            view("divider", 120, IMAGE, important = false),
            view("settings", 180, VIEW_GROUP, click = true),
            view("settingsText", 180, text = "Settings", parent = "settings"),
            view("gear", 180, IMAGE, parent = "settings"),
            view("banner", 240, IMAGE, parent = "settings"),
            words = listOf(word("SALE", 240)),
        )
        // Inside a named element an image may be decorative, unless it shows text.
        assertEquals(listOf("PASS", "FAIL", null, "INCOMPLETE", "FAIL"),
            result.of("ImageViewName", "logo", "photo", "divider", "gear", "banner"))
    }

    /** Buttons showing "Send" whose names contain it at the front, later on, or not at all; one shows it only as recognised text. */
    private val labelScreen by lazy {
        // "later" contains only the lowercase "send", and it is still expected to pass
        // LabelInName, so the label match there does not depend on case. "drawn" has no text, but
        // "Buy" is recognised inside its band. "caption" is not clickable.
        scan(
            view("front", 0, BUTTON, text = "Send", cd = "Send message", click = true),
            view("later", 60, BUTTON, text = "Send", cd = "Quickly send", click = true),
            view("other", 120, BUTTON, text = "Send", cd = "Submit", click = true),
            view("drawn", 180, BUTTON, cd = "Purchase", click = true),
            view("caption", 240, text = "Send"),
            words = listOf(word("Buy", 180)),
        )
    }

    @Test
    fun `LabelInName needs the visible label inside the accessible name`() {
        // "caption" gets null because it is neither clickable nor focusable, and LabelInName gives
        // it no result.
        assertEquals(listOf("PASS", "PASS", "FAIL", "INCOMPLETE", null),
            labelScreen.of("LabelInName", "front", "later", "other", "drawn", "caption"))
    }

    @Test
    fun `LabelAtFront needs the accessible name to start with the visible label`() {
        // "later" contains the label, but not at the start, so it passes LabelInName and fails
        // here.
        assertEquals(listOf("PASS", "FAIL", "FAIL", "INCOMPLETE"),
            labelScreen.of("LabelAtFront", "front", "later", "other", "drawn"))
    }

    @Test
    fun `NestedElementName needs nested names in the focusable container's announcement`() {
        // "price" fails because the card's content description does not include it. "sale" passes
        // inside a clickable group that has no content description, and "discount" passes because
        // its text appears in "offer"'s content description. "alone" has no focusable container
        // and gets no result.
        val result = scan(
            view("card", 0, VIEW_GROUP, cd = "Product card", click = true),
            view("price", 0, text = "Price 5 dollars", parent = "card"),
            view("street", 0, text = "Street", parent = "card"),
            view("streetField", 0, EDIT_TEXT, parent = "card", labeledBy = "street"),
            view("item", 60, VIEW_GROUP, click = true),
            view("sale", 60, text = "Sale", parent = "item"),
            view("offer", 120, VIEW_GROUP, cd = "Offer, 10 percent off", click = true),
            view("discount", 120, text = "10 percent off", parent = "offer"),
            view("alone", 180, text = "Alone"),
        )
        // "street" is spoken by the field it labels, though its container does not announce it.
        assertEquals(listOf("FAIL", "PASS", "PASS", "PASS", null),
            result.of("NestedElementName", "price", "street", "sale", "discount", "alone"))
    }

    @Test
    fun `FocusableText needs visible text to reach a screen reader`() {
        // "renamed" fails because its content description replaces its visible text. "mailLabel"
        // is not important for accessibility, but it passes because it labels the "mail" field.
        // "hidden" has no such link and fails.
        val result = scan(
            view("title", 0, AndroidElementRole.AXE_TEXT_ONLY_ELEMENT, text = "Hello"),
            view("hidden", 60, text = "Secret", important = false),
            view("item", 120, VIEW_GROUP, click = true),
            view("itemText", 120, text = "Sale", parent = "item"),
            view("renamed", 180, text = "Price", cd = "Shipping costs", click = true),
            view("search", 240, EDIT_TEXT, hint = "Search"),
            view("mailLabel", 300, text = "Email", important = false, labelFor = "mail"),
            view("mail", 360, EDIT_TEXT, cd = "Email address"),
        )
        assertEquals(listOf("PASS", "FAIL", "PASS", "FAIL", "PASS", "PASS"),
            result.of("FocusableText", "title", "hidden", "itemText", "renamed", "search", "mailLabel"))
    }
}
