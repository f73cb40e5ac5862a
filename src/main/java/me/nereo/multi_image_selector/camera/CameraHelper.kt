/*
 * Stateless helpers for the legacy android.hardware.Camera API: they set the preview's display
 * rotation, pick a focus mode, choose preview or picture sizes from a supported list, and map a
 * screen tap into a focus rectangle. The functions keep no shared state and each works only on its
 * arguments. calculateTapArea is the only chain: it passes each edge through toCameraCoordinate,
 * which uses clamp to hold results inside the camera's -1000..1000 area space.
 */
package me.nereo.multi_image_selector.camera

import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager

import java.util.Collections
import java.util.Comparator

import kotlin.math.roundToInt

object CameraHelper {
    /**
     * Combines the sensor mounting angle from CameraInfo with the current screen rotation, applies
     * the result to the camera and returns it. Example: a front camera mounted at 270 with the
     * screen at ROTATION_0 gives (270+0)%360 = 270, and mirroring turns that into (360-270)%360 =
     * 90.
     */
    fun setCameraDisplayOrientation(windowManager: WindowManager, cameraId: Int, camera: Camera): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0

            Surface.ROTATION_90 -> degrees = 90

            Surface.ROTATION_180 -> degrees = 180

            Surface.ROTATION_270 -> degrees = 270
        }
        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            // compensate the mirror
            result = (360 - result) % 360
        } else {  // back-facing
            // Adding 360 keeps the value non-negative before the modulo; a back camera at 0 with
            // the screen at 270 gives (0-270+360)%360 = 90.
            result = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
        return result
    }

    /**
     * Prefers continuous-picture focus and falls back to auto focus. It only writes into param, so
     * the Parameters must still be applied with Camera.setParameters. It returns an empty string,
     * leaving param unchanged, when the list is null or neither mode is supported.
     */
    fun applyFocusMode(param: Camera.Parameters): String {
        val supportedFocusModes = param.supportedFocusModes
        var focusMode = ""
        if (null != supportedFocusModes) {
            //连续对焦
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                param.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                focusMode =
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                //自动对焦
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                param.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
        }
        return focusMode
    }

    /**
     * Runs two passes. The first keeps only sizes whose width/height is within 0.1 of w/h and
     * takes the one whose height is closest to h. For w=1920 and h=1080 the target is 1.778;
     * 1280x720 matches with a difference of 360, but 1920x1080 wins with 0. If no size matches the
     * ratio, the second pass takes the closest height alone. The strict < keeps the first of
     * equally close sizes. Only a null or empty list gives null.
     */
    fun getOptimalPreviewSize(sizes: List<Camera.Size>?, w: Int, h: Int): Camera.Size? {
        val ASPECT_TOLERANCE = 0.1
        val targetRatio = w.toDouble() / h
        if (sizes == null) return null

        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        val targetHeight = h

        // Try to find an size match aspect ratio and size
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - targetHeight).toDouble()
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = java.lang.Double.MAX_VALUE
            for (size in sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - targetHeight).toDouble()
                }
            }
        }
        return optimalSize
    }

    /**
     * Sorts the caller's list in place by ascending width, then returns the narrowest size at
     * least minWidth wide, or null when none is wide enough.
     */
    fun findSizeByMinWidth(sizes: List<Camera.Size>, minWidth: Int): Camera.Size? {
        Collections.sort(sizes, Comparator<Camera.Size> { lhs, rhs -> lhs.width - rhs.width })
        for (size in sizes) {
            if (size.width >= minWidth) {
                return size
            }
        }
        return null
    }

    /**
     * 计算聚焦区域
     */
    fun calculateTapArea(focusSize: Float, x: Float, y: Float, coefficient: Float, width: Int, height: Int): Rect {
        // The tap becomes a square with half-side focusSize*coefficient, truncated to Int. With
        // focusSize 100, coefficient 1, x 540 and width 1080, the left edge at 440 maps to
        // (int)(440*2000/1080-1000) = -185 and the right edge at 640 maps to 185.
        val areaSize = (focusSize * coefficient).toInt()
        val rectF = RectF(x - areaSize, y - areaSize, x + areaSize, y + areaSize)
        val matrixRectF = RectF(
                toCameraCoordinate(rectF.left, width).toFloat(),
                toCameraCoordinate(rectF.top, height).toFloat(),
                toCameraCoordinate(rectF.right, width).toFloat(),
                toCameraCoordinate(rectF.bottom, height).toFloat()
        )
        // The edges are already whole numbers from toCameraCoordinate, so rounding here only
        // converts Float to Int.
        return Rect(
                matrixRectF.left.roundToInt(),
                matrixRectF.top.roundToInt(),
                matrixRectF.right.roundToInt(),
                matrixRectF.bottom.roundToInt()
        )
    }

    /**
     * 转换为摄像机坐标
     */
    private fun toCameraCoordinate(coord: Float, size: Int): Int {
        // Maps 0..size onto -1000..1000, so 0 gives -1000 and size gives 1000. toInt truncates
        // toward zero. A tap square that reaches past the screen edge, such as coord -50, is
        // clamped to -1000, the range Camera.Area accepts.
        val cameraCoord = (coord * 2000 / size - 1000).toInt()
        return clamp(cameraCoord, -1000, 1000)
    }

    /**
     * 要把值限定到min~max之间
     */
    private fun clamp(value: Int, min: Int, max: Int): Int {
        if (value > max) {
            return max
        } else if (value < min) {
            return min
        }
        return value
    }
}
