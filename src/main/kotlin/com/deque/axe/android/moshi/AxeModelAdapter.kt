package com.deque.axe.android.moshi

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeContext
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRuleResult
import com.deque.axe.android.AxeView
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.colorcontrast.AxeColorImpl
import com.deque.axe.android.wrappers.AxeProps
import com.deque.axe.android.wrappers.AxeRect
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Writes the core model types through their JSON forms and reads them back: interfaces Moshi
 * cannot build, classes whose JSON form differs from their fields, colours as #AARRGGBB strings
 * and props as a plain map.
 */
internal class AxeModelAdapter {
    @ToJson
    fun toJson(axeRect: AxeRect) = AxeRectJSON(axeRect)

    @FromJson
    fun fromJson(json: AxeRectJSON): AxeRect = json.toLocalModel()

    @ToJson
    fun toJson(axeColor: AxeColor): String = axeColor.toHex()

    @FromJson
    fun colorFromJson(hex: String): AxeColor = AxeColorImpl(hex)

    /**
     * Values inside props are written by their runtime class, so the implementation needs the same
     * string form.
     */
    @ToJson
    fun toJson(axeColor: AxeColorImpl): String = axeColor.toHex()

    @FromJson
    fun colorImplFromJson(hex: String) = AxeColorImpl(hex)

    @ToJson
    fun toJson(axeProps: AxeProps): Map<String, Any> = axeProps

    @FromJson
    fun fromJson(map: Map<String, Any>) = AxeProps().apply { putAll(map) }

    @ToJson
    fun toJson(axeView: AxeView) = AxeViewJSON(axeView)

    @FromJson
    fun fromJson(json: AxeViewJSON): AxeView = json.toLocalModel()

    @ToJson
    fun toJson(axeContext: AxeContext) = AxeContextJSON(axeContext)

    @FromJson
    fun fromJson(json: AxeContextJSON): AxeContext = json.toLocalModel()

    @ToJson
    fun toJson(axeConf: AxeConf) = AxeConfJSON(axeConf)

    @FromJson
    fun fromJson(json: AxeConfJSON): AxeConf = json.toLocalModel()

    @ToJson
    fun toJson(axeRuleResult: AxeRuleResult) = AxeRuleResultJSON(axeRuleResult)

    @FromJson
    fun fromJson(json: AxeRuleResultJSON): AxeRuleResult = json.toLocalModel()

    @ToJson
    fun toJson(axeResult: AxeResult) = AxeResultJSON(axeResult)

    @FromJson
    fun fromJson(json: AxeResultJSON): AxeResult = json.toLocalModel()
}
