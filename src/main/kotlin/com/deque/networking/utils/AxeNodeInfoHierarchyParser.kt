package com.deque.networking.utils

import com.deque.axe.android.AxeScanData
import com.deque.axe.android.moshi.MoshiConfig
import com.deque.networking.AxeLogger
import com.squareup.moshi.Moshi
import java.io.File

/**
 * Writes scan hierarchies as JSON files under a fixed external-storage folder and reads them back.
 */
class AxeNodeInfoHierarchyParser {
    private val moshi: Moshi = MoshiConfig.axeMoshiConfig.moshi
    private val storageDirectory: File

    init {
        this.storageDirectory = File("/storage/emulated/0/Documents/axe-test-data")

        // The result of mkdirs is ignored, so a folder that cannot be created only shows up later
        // as a logged save failure.
        this.storageDirectory.mkdirs()  // Create the directory if it doesn't exist
    }

    /**
     * Serializes the scan data to json and stores it in the storage directory.
     * @param scanData the scan data to store
     */
    fun convertToJsonAndStore(scanData: AxeScanData) {
        val adapter = moshi.adapter(AxeScanData::class.java)

        // A serialization failure is logged and nothing is written.
        val json = try {
            adapter.toJson(scanData)
        } catch (e: Exception) {
            AxeLogger.jsonParseError(e)
            null
        }

        json?.let {
            saveHierarchyJSONLocally(it)
            println("json stored")
        }
    }

    private fun saveHierarchyJSONLocally(axeNodeInfoHierarchyJSON: String) {
        try {
            // The millisecond timestamp prefix keeps each save in its own file, e.g.
            // "1700000000000-axe-node-hierarchy.json"; two saves in the same millisecond overwrite
            // each other.
            val outFile = File(storageDirectory, "${System.currentTimeMillis()}-axe-node-hierarchy.json")
            outFile.writeText(axeNodeInfoHierarchyJSON)

        } catch (e: Exception) {
            AxeLogger.errorWhileSaving(e)
        }
    }

    /**
     * Removes the hierarchy files that [convertToJsonAndStore] wrote to the storage directory.
     */
    fun removeHierarchyJSONs() {
        storageDirectory.listFiles { file -> file.name.matches(Regex("\\d+-axe-node-hierarchy\\.json")) }
            ?.forEach { it.delete() }
    }

    /**
     * Returns null when the JSON is malformed, with the error logged instead of thrown.
     */
    fun convertFromJson(jsonData: String): AxeScanData? {
        val adapter = moshi.adapter(AxeScanData::class.java)

        return try {
            adapter.fromJson(jsonData)
        } catch (e: Exception) {
            AxeLogger.jsonParseError(e)
            null
        }
    }
}
