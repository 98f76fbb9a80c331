/*
 * Decodes a base64 image with ImageIO so colour-contrast checks can read pixels from it. frame
 * gives the image's bounds, and toBase64Png re-encodes it as PNG.
 */
package com.deque.axe.android

import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.colorcontrast.AxeColorImpl
import com.deque.axe.android.colorcontrast.AxeImage
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64

import javax.imageio.ImageIO

class BufferedAxeImage(base64Image: String) : AxeImage() {
    /**
     * Marked transient, so serializing the object leaves out the decoded pixels.
     */
    @Transient
    private val image: BufferedImage

    init {
        val imageBytes: ByteArray = Base64.getDecoder().decode(base64Image)
        // For a format ImageIO cannot read, read returns null, and construction fails here.
        image = ImageIO.read(ByteArrayInputStream(imageBytes))
    }

    fun frame(): AxeRect {
        // The bounds run from zero to the pixel size; a 1080 by 1920 image gives the values 0,
        // 1080, 0, 1920.
        return AxeRectImpl(0, image.width, 0, image.height)
    }

    override fun pixel(x: Int, y: Int): AxeColor {
        // getRGB returns packed ARGB; coordinates outside the image throw.
        return AxeColorImpl(image.getRGB(x, y))
    }

    fun toBase64Png(): String? {
        val outputStream = ByteArrayOutputStream()
        ImageIO.write(image, "png", outputStream)
        val imageBytes: ByteArray = outputStream.toByteArray()
        return Base64.getEncoder().encodeToString(imageBytes)
    }
}
