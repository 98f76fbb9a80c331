/*
 * Runs ML Kit Latin-script text recognition on a screenshot bitmap off the main thread and returns
 * the recognized Text, or null. process switches to the Default dispatcher, stores the bitmap in a
 * field, then calls processTextRecognition, which blocks until the recognizer task completes. Any
 * failure is logged and reported as an analytics event, and null is returned instead of throwing.
 */
package com.deque.axe.android.mlkit.textdetection

import android.graphics.Bitmap

import com.deque.networking.AxeLogger
import com.deque.networking.analytics.AmplitudeEventProps
import com.deque.networking.analytics.AmplitudeEventType
import com.deque.networking.analytics.AnalyticsService
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TextRecognitionRunner {

    /**
     * Holds the bitmap for the current run; only process writes it, just before recognition
     * starts.
     */
    private var axeBitMap: Bitmap? = null

    private fun processTextRecognition(): Text? {
        try {
            val options = TextRecognizerOptions.Builder().build()
            val textRecognitionProcessor = TextRecognitionProcessor(options)
            val screenShotBitmap =
                axeBitMap ?: throw IllegalArgumentException("Text Recognition could not process the screen because screenshots bitmap is null")
            // Rotation 0 treats the bitmap as already upright.
            val inputImage = InputImage.fromBitmap(screenShotBitmap, 0)
            // Tasks.await blocks the calling thread and must not run on the main thread, which is
            // why process moves to Dispatchers.Default first.
            return Tasks.await(
                textRecognitionProcessor.textRecognizer.process(inputImage)
                    .addOnCompleteListener {
                        // The recognizer is closed once the task finishes, whether it succeeds or
                        // fails, so each call builds a fresh one.
                        textRecognitionProcessor.textRecognizer.close()
                    })
        } catch (e: Throwable) {
            // A null bitmap, a recognizer error, or an interrupted wait all end here.
            AxeLogger.errorWhileRunningMLkitTextDetection(e)
            AnalyticsService.sendEvent(
                AmplitudeEventType.ML_KIT_IMAGE_MALFUNCTION,
                AmplitudeEventProps(
                    error = e.message
                )
            )
            return null
        }
    }

    suspend fun process(bitMap: Bitmap?) = withContext(Dispatchers.Default) {
        // A null bitmap returns null without touching the field or building a recognizer.
        bitMap ?: return@withContext null
        axeBitMap = bitMap
        processTextRecognition()
    }

}
