package com.deque.axe.android.moshi

import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainerImpl
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AxeScrollDirectionContainerAdapter {
    @FromJson
    fun fromJson(json: AxeScrollDirectionContainerJSON): AxeScrollDirectionContainer {
        // Reading always yields AxeScrollDirectionContainerImpl, because Moshi cannot instantiate
        // the interface type itself.
        return AxeScrollDirectionContainerImpl(json.scrollList)
    }

    @ToJson
    fun toJson(container: AxeScrollDirectionContainer): AxeScrollDirectionContainerJSON {
        return AxeScrollDirectionContainerJSON(scrollList = container.scrollList)
    }
}
