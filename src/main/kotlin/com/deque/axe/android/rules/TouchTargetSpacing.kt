/*
 * Checks whether an interactive Android view leaves enough room around it to be tapped, and
 * reports PASS, FAIL or INCOMPLETE. setup stores the device dpi that runRule later needs, so it
 * must run before any view is checked, and isApplicable limits checking to clickable views and
 * user-adjustable seek controls. runRule picks one of three geometric tests: a band across the
 * centre of a progress-bar role, the uncovered area left in views larger than 24dp on both sides,
 * or the distance from the centre of smaller views to their neighbours. Each test stops at the
 * first offending interactable neighbour, and getMessageResult turns that outcome, plus text and
 * visibility evidence, into the final status and message.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.AxeContext
import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.accessibilitynodeutils.isImageView
import com.deque.axe.android.accessibilitynodeutils.isProgressBar
import com.deque.axe.android.accessibilitynodeutils.isUserInteractableSeekControl
import com.deque.axe.android.accessibilitynodeutils.isViewGroup
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.utils.OverlapType
import com.deque.axe.android.rules.utils.OverlappingViewData
import com.deque.axe.android.rules.utils.OverlappingViewDetector
import com.deque.axe.android.rules.utils.RemainingAreaUtil
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.utils.GeometryUtils
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl

/**
 * The constructor taking rule metadata is private, so outside code can only use the no-argument
 * constructor below, which fixes the standard, category, success criterion, impact and summary.
 */
class TouchTargetSpacing private constructor(
  wcagStandard: String,
  category: String,
  successCriteria: String,
  impact: Int,
  summary: String
) : AxeRule(wcagStandard, category, successCriteria, impact, summary, false) {
  constructor() : this(
    AxeWcagStandard.WCAG_22AA.text,
    AxeCategory.KEYBOARD.text,
    AxeSuccessCriteria.WCAG_258.text,
    AxeImpact.SERIOUS.value,
    "Both the height and width of an interactive element should be at least 24dp, or the " +
      "interactive element should be positioned such that if a circle with a diameter of 24dp " +
      "were placed at its center, it would not intersect with another interactive element or " +
      "the circle of another undersized interactive element."
  )

  /**
   * Device dpi from the last setup call, or 0 when the context has no device. runRule passes it to
   * OverlappingViewDetector and divides pixel sizes by it for the recorded dp values, so it only
   * holds a real value once setup has run.
   */
  private var dpi = 0f

  override fun setup(axeContext: AxeContext) {
    dpi = axeContext.axeDevice?.dpi ?: 0f
  }

  override fun isApplicable(axeView: AxeView): Boolean {
    // propCollector records each named value and returns it, so the recorded properties are
    // exactly the values the decision below uses.
    val isViewActive: Boolean = propCollector(
      "isActive",
      axeView.isClickable
    )
    // Check if it's a seek control
    val viewRole: AndroidElementRole = axeView.role
    // The parent's role is needed because whether a view counts as a user-interactable seek
    // control depends on it, as well as on clickability and the SET_PROGRESS action. A view
    // without a parent gives a null role here.
    val parentAxeView = axeView.scanState.hierarchyReference.getParentAxeView(axeView)
    val parentRole: AndroidElementRole? = parentAxeView?.role
    val isApplicableSeekControl: Boolean = propCollector(
      "isApplicableSeekControl",
      viewRole.isUserInteractableSeekControl(
        axeView.isClickable,
        axeView.actions.hasAction(AxeAction.SET_PROGRESS),
        parentRole
      )
    )

    // A view is checked when it is clickable or is such a seek control; every other view is not
    // applicable.
    if (!isViewActive && !isApplicableSeekControl) {
      return false
    }
    return true
  }

  override fun runRule(axeView: AxeView): RunRuleResult {
    // Run the parent runRule
    val runRuleResult = super.runRule(axeView)
    // A non-empty status from the base rule means the result was already decided there, so it is
    // returned unchanged and none of the spacing work below runs.
    if (runRuleResult.status.isNotEmpty()) {
      return runRuleResult
    }

    // Log the density pixels for height and width
    propCollector(
      "height - density pixels",
      GeometryUtils.divideAndRound(
        axeView.boundsInScreen.height(),
        dpi
      )
    )
    // These two dp values are only recorded for the report. No branch below reads them; the
    // branches compare pixel bounds against minDpPx or the detector's density instead.
    propCollector(
      "width - density pixels",
      GeometryUtils.divideAndRound(
        axeView.boundsInScreen.width(),
        dpi
      )
    )

    // Create an overlapping view detector to find overlapping views
    val viewDetector = OverlappingViewDetector(dpi, axeView.scanState.hierarchyReference)

    // Calculate minimum acceptable measurements (24 DP)
    val minDp = 24
    // 24dp converted to pixels with the detector's density and rounded. For example, at a density
    // of 2 this is 48, so a view needs both sides strictly over 48px to take the remaining-area
    // branch.
    val minDpPx = GeometryUtils.multiplyAndRound(minDp, viewDetector.density)

    // Bounds of the view under test
    val viewBounds = axeView.boundsInScreen

    // Evaluate spacing if undersized clickable view
    val overlappingViewData = when {

      // SEEK CONTROL
      axeView.role.isProgressBar() -> {
        // Progress-bar roles are tested first, whatever their size. A band 24dp thick, centred
        // across the control and running its full length, must not touch any visible interactable
        // neighbour.
        val sliderRect: AxeRect = axeView.boundsInScreen
        // A square control is not wider than tall, so its band runs vertically.
        val widerThanTall = sliderRect.height() < sliderRect.width()
        val separatorDp = 12
        val separatorPixels = GeometryUtils.multiplyAndRound(separatorDp, viewDetector.density)
        val yCoordOfCenterpoint = OverlappingViewDetector.average(
          sliderRect.top,
          sliderRect.bottom
        )
        val xCoordOfCenterpoint = OverlappingViewDetector.average(
          sliderRect.left,
          sliderRect.right
        )

        // Compute the test rect positioned at the center of the slider
        val seekTestRect = if (widerThanTall) {
          // AxeRectImpl takes left, right, top and bottom in that order. Example at density 2: a
          // slider from x 0 to 400 and y 100 to 140 is wider than tall, its centre y is 120 and
          // the separator is 24px, giving a band of x 0 to 400 and y 96 to 144.
          AxeRectImpl(
            sliderRect.left,
            sliderRect.right,
            yCoordOfCenterpoint - separatorPixels,
            yCoordOfCenterpoint + separatorPixels
          )
        } else {
          AxeRectImpl(
            xCoordOfCenterpoint - separatorPixels,
            xCoordOfCenterpoint + separatorPixels,
            sliderRect.top,
            sliderRect.bottom
          )
        }
        // Evaluate each overlapping view
        var overlappingView =
          OverlappingViewData(null, null, false)
        // The loop keeps the default non-overlapping result unless some neighbour from the
        // detector qualifies.
        val interactableViews: List<AxeView> = viewDetector.findInteractableViews(axeView)
        for (overlappingAxeView in interactableViews) {
          if (overlappingAxeView.viewIdResourceName == "android:id/content") {
            continue  // Cannot check system elements
          }

          // The first visible view intersecting the test rect overlaps
          if (!overlappingAxeView.isInHiddenBranch &&
            with(GeometryUtils) { seekTestRect.intersects(overlappingAxeView.boundsInScreen) }
          ) {
            overlappingView = OverlappingViewData(
              overlappingAxeView.viewIdResourceName,
              overlappingAxeView.className,
              true
            )
            // Only the first hit is reported; later neighbours are not examined.
            break
          }
        }
        overlappingView
      }

      // BOTH DIMENSIONS EXCEED THE MINIMUM SIZE
      (viewBounds.height() > minDpPx && viewBounds.width() > minDpPx) -> {
        // For views larger than 24dp on both sides, each neighbour is judged on its own. The parts
        // of this view that the neighbour leaves uncovered must include one rectangle that is big
        // enough, otherwise that neighbour is reported.
        val axeBounds: AxeRect = axeView.boundsInScreen
        // Evaluate each overlapping view
        var overlappingView =
          OverlappingViewData(null, null, false)
        val interactableViews: List<AxeView> = viewDetector.findInteractableViews(axeView)
        for (overlappingAxeView in interactableViews) {

          // Do not test the android:id/content frame layout
          if (overlappingAxeView.viewIdResourceName == "android:id/content") {
            continue // Cannot check system elements
          }

          // If hierarchy contains the two views -> do not evaluate this overlap
          val thisViewParent =
            viewDetector.hierarchyReference.getParentAxeView(axeView)
          val overlappingViewParent =
            viewDetector.hierarchyReference.getParentAxeView(overlappingAxeView)

          // A pair is skipped when either view is the direct parent of the other, and also when
          // the neighbour lies in a hidden branch. Two views that both have no parent are still
          // compared.
          if (((thisViewParent == null && overlappingViewParent == null) ||
              (thisViewParent != overlappingAxeView && overlappingViewParent != axeView)) &&
            !overlappingAxeView.isInHiddenBranch
          ) {
            val currentBoundsRect: AxeRect =
              overlappingAxeView.boundsInScreen
            // A new RemainingAreaUtil is made for each neighbour, so uncovered areas are never
            // combined across neighbours. Each neighbour is tested against the full bounds of this
            // view.
            val remainingAreaUtil = RemainingAreaUtil(axeBounds, currentBoundsRect)

            // The chain is tried in order and the first match wins. Each case names where the
            // neighbour cuts into this view, with this view as thisViewRect. Here the neighbour
            // spans this view's whole height and covers its right side from some x inward, so only
            // a left strip stays free. Example: this view at x 0 to 100 and y 0 to 50, with a
            // neighbour at x 60 to 200 and y -10 to 60, gives HORIZONTAL_RIGHT.
            val overlapType = if (remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top
              && remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom
              && remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left
              && remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right && remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left
              && remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right
            ) {
              OverlapType.HORIZONTAL_RIGHT
            } else if (remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom
            ) {
              // This mirrors the case above: the neighbour spans the whole height and covers the
              // left part, leaving a right strip.
              OverlapType.HORIZONTAL_LEFT
            } else if (remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom
            ) {
              // The neighbour spans the whole width and covers the bottom part, leaving a top
              // strip; VERTICAL_TOP below is the mirror of this case.
              OverlapType.VERTICAL_BOTTOM
            } else if (remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top
            ) {
              OverlapType.VERTICAL_TOP
            } else if (remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right
            ) {
              // The neighbour is a band across the whole width that lies strictly inside this
              // view's height, so it splits this view into a top part and a bottom part.
              OverlapType.DIVIDE_HORIZONTAL
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom
            ) {
              // The neighbour is a band across the whole height that lies strictly inside this
              // view's width, which splits it into a left part and a right part.
              OverlapType.DIVIDE_VERTICAL
            } else if (remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top
            ) {
              // Corner cases follow. BOTTOM_LEFT means the neighbour covers this view's
              // bottom-left corner: it reaches past the left and bottom edges, but not past the
              // right or top edges.
              OverlapType.BOTTOM_LEFT
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top
            ) {
              OverlapType.BOTTOM_RIGHT
            } else if (remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom
            ) {
              OverlapType.TOP_LEFT
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom
            ) {
              OverlapType.TOP_RIGHT
            } else if (remainingAreaUtil.thisViewRect.left >= remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom
            ) {
              // In the CONTAINED_*_EDGE cases the neighbour stays inside this view on three sides
              // and reaches past only the named edge. Here it sits on the left edge between the
              // top and bottom, leaving right, top and bottom strips.
              OverlapType.CONTAINED_LEFT_EDGE
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left
              && remainingAreaUtil.thisViewRect.right <= remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom
            ) {
              OverlapType.CONTAINED_RIGHT_EDGE
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top >= remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom
            ) {
              OverlapType.CONTAINED_TOP_EDGE
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.left
              && remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.bottom &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.top
              && remainingAreaUtil.thisViewRect.bottom <= remainingAreaUtil.otherViewRect.bottom
            ) {
              OverlapType.CONTAINED_BOTTOM_EDGE
            } else if (remainingAreaUtil.thisViewRect.left < remainingAreaUtil.otherViewRect.left &&
              remainingAreaUtil.thisViewRect.right > remainingAreaUtil.otherViewRect.right &&
              remainingAreaUtil.thisViewRect.top < remainingAreaUtil.otherViewRect.top &&
              remainingAreaUtil.thisViewRect.bottom > remainingAreaUtil.otherViewRect.bottom
            ) {
              // The neighbour lies strictly inside this view, so a strip is kept on every side.
              OverlapType.CONTAINED_ENTIRELY
            } else {
              // NONE covers every arrangement not matched above, such as no intersection at all,
              // and keeps the whole of this view as free area.
              OverlapType.NONE
            }
            // Each case adds the strips of this view that lie outside the neighbour on the named
            // sides. Edge and band cases add one or two strips, corners add two, edge-contained
            // cases add three and CONTAINED_ENTIRELY adds all four.
            when (overlapType) {
              OverlapType.HORIZONTAL_RIGHT -> remainingAreaUtil.addLeftRemainder()
              OverlapType.HORIZONTAL_LEFT -> remainingAreaUtil.addRightRemainder()
              OverlapType.VERTICAL_BOTTOM -> remainingAreaUtil.addTopRemainder()
              OverlapType.VERTICAL_TOP -> remainingAreaUtil.addBottomRemainder()
              OverlapType.DIVIDE_HORIZONTAL -> {
                remainingAreaUtil.addTopRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.DIVIDE_VERTICAL -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addRightRemainder()
              }
              OverlapType.BOTTOM_RIGHT -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addTopRemainder()
              }
              OverlapType.BOTTOM_LEFT -> {
                remainingAreaUtil.addRightRemainder()
                remainingAreaUtil.addTopRemainder()
              }
              OverlapType.TOP_RIGHT -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.TOP_LEFT -> {
                remainingAreaUtil.addRightRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.CONTAINED_LEFT_EDGE -> {
                remainingAreaUtil.addRightRemainder()
                remainingAreaUtil.addTopRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.CONTAINED_RIGHT_EDGE -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addTopRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.CONTAINED_TOP_EDGE -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addRightRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.CONTAINED_BOTTOM_EDGE -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addRightRemainder()
                remainingAreaUtil.addTopRemainder()
              }
              OverlapType.CONTAINED_ENTIRELY -> {
                remainingAreaUtil.addLeftRemainder()
                remainingAreaUtil.addRightRemainder()
                remainingAreaUtil.addTopRemainder()
                remainingAreaUtil.addBottomRemainder()
              }
              OverlapType.NONE -> {
                remainingAreaUtil.remainingRects.add(remainingAreaUtil.thisViewRect)
              }
            }
            // check if any were found that were large enough... if they were not, then this view is undersized
            val minRemainingSize = RemainingAreaUtil.shrinkByCornerFactor(
              GeometryUtils.multiplyAndRound(minDp, viewDetector.density)
            )
            var sufficientSpaceFound = false
            // A single remaining rectangle that reaches minRemainingSize on both sides is enough.
            // The loop does not stop early, but that does not change the result.
            for (remainingRect in remainingAreaUtil.remainingRects) {
              if (remainingRect.height() >= minRemainingSize && remainingRect.width() >= minRemainingSize) {
                sufficientSpaceFound = true
              }
            }
            // Without such a rectangle this neighbour is the offender. Its resource name is
            // reported when present, otherwise its axeViewId, and the search ends.
            if (!sufficientSpaceFound) { // No space found
              overlappingView = if (!overlappingAxeView.viewIdResourceName.isNullOrEmpty()) {
                OverlappingViewData(
                  overlappingAxeView.viewIdResourceName,
                  overlappingAxeView.className,
                  true
                )
              } else {
                OverlappingViewData(
                  overlappingAxeView.axeViewId,
                  overlappingAxeView.className, true
                )
              }
              break
            }
          }
        }
        overlappingView
      }

      else -> {
        // EVALUATE ALL OTHER VIEWS
        // Evaluate each overlapping view
        var overlappingView =
          OverlappingViewData(null, null, false)
        // Here the view is not larger than 24dp on both sides. The distance from this view's
        // centre to the closest point of each visible neighbour's bounds must be at least 12dp.
        val overlappingViewList: List<AxeView> = viewDetector.findInteractableViews(axeView)
        for (overlappingAxeView in overlappingViewList) {

          // Do not test the android:id/content frame layout
          if (overlappingAxeView.viewIdResourceName == "android:id/content") {
            continue // Cannot check system elements
          }
          if (overlappingAxeView.isInHiddenBranch) {
            continue
          }

          val remainingAreaUtil = RemainingAreaUtil(
            axeView.boundsInScreen,
            overlappingAxeView.boundsInScreen
          )

          // Get the midpoint of the first view
          // and limit it between the bounds of overlapping view
          val firstViewMidpoint = RemainingAreaUtil.getMidpoint(remainingAreaUtil.thisViewRect)
          // Clamping the centre into the neighbour's rectangle gives the neighbour's nearest
          // point. A centre that is already inside the neighbour stays where it is, which gives a
          // distance of 0.
          val nearestX = firstViewMidpoint.x
            .coerceAtMost(remainingAreaUtil.otherViewRect.right)
            .coerceAtLeast(remainingAreaUtil.otherViewRect.left)
          val nearestY = firstViewMidpoint.y
            .coerceAtMost(remainingAreaUtil.otherViewRect.bottom)
            .coerceAtLeast(remainingAreaUtil.otherViewRect.top)
          // Find the distance between first view midpoint and nearest point on the overlapping view
          val distanceBetweenMidpoints = RemainingAreaUtil.distanceBetween(
            firstViewMidpoint,
            RemainingAreaUtil.Midpoint(nearestX, nearestY)
          )
          // Integer division gives exactly 12 here.
          val separationRequirementDp = minDp / 2 // Half of the diameter is the radius
          val distanceDp =
            GeometryUtils.divideAndRound(distanceBetweenMidpoints, viewDetector.density)
          // Example at density 2: this view at x 0 to 20 and y 0 to 20 has its centre at (10,10).
          // A neighbour at x 30 to 60 and y 0 to 20 has its nearest point at (30,10), 20px away.
          // That is 10dp, which is under 12, so the neighbour is reported.
          if (distanceDp < separationRequirementDp) {
            overlappingView = OverlappingViewData(
              overlappingAxeView.viewIdResourceName,
              overlappingAxeView.className,
              true
            )
            break
          }
        }
        overlappingView
      }
    }
    // overlappingViewData stays (null, null, false) when no branch found an offender, so the ID
    // and class are only recorded when there is an overlap.
    val isOverlapping: Boolean = propCollector(
      "Minimum Tap Area Overlapped",
      overlappingViewData.overlapping
    )
    if (isOverlapping) {
      propCollector(
        "Overlapping View ID",
        overlappingViewData.viewId
      )
      propCollector(
        "Overlapping View Class",
        overlappingViewData.className
      )
    }
    return getMessageResult(axeView, isOverlapping)
  }

  /**
   * Turns the overlap flag into a status. All properties are recorded before the status is chosen,
   * so passing views carry them as well. Order: no overlap passes, then a needed manual review and
   * then off-screen both give INCOMPLETE, and any other overlap fails.
   */
  private fun getMessageResult(
    axeView: AxeView,
    isOverlapping: Boolean
  ): RunRuleResult {
    val isOffScreen: Boolean = propCollector(
      "isOffScreen",
      axeView.isOffScreen
    )
    val role: AndroidElementRole = axeView.role
    // Text recognised in the screenshot is joined with spaces and trimmed so it can be compared
    // with the view's own recursive text. A null recursive text counts as empty.
    val mlCalculatedText: String = propCollector(
      "ML Calculated Text",
      axeView.mlKitIdentifiedTextAndBoundsInScreen.joinToString(" ") { it.text }.trim()
    )

    val recursiveText: String = propCollector(
      "Recursive Visible Text",
      axeView.textRecursive.orEmpty()
    )
    val containsInvisibleChildWithText: Boolean = propCollector(
      "containsInvisibleChildWithText",
      axeView.calculatedProps.containsInvisibleChildWithText
    )
    // If the elements recursive text is dissimilar to what shows up in the screenshot and there's no
    // invisible child with text, include manual check
    val needsReview: Boolean =
      RuleUtil.isDissimilarText(
        mlCalculatedText,
        recursiveText
      ) &&
        !containsInvisibleChildWithText && !role.isProgressBar() && !role.isImageView() && !role.isViewGroup()
    // Progress bars, images and view groups never reach review because of text, so when they
    // overlap they can only be INCOMPLETE for being off-screen, or else FAIL.
    if (!isOverlapping) {
      return RunRuleResult("PASS", getPassMessage())
    } else if (needsReview) {
      return RunRuleResult("INCOMPLETE", getIncompleteMessage())
    } else if (isOffScreen) {
      // Cannot evaluate elements off screen
      return RunRuleResult(
        "INCOMPLETE",
        getIncompleteOffScreenMessage()
      )
    }
    return RunRuleResult("FAIL", getFailMessage())
  }

  /**
   * Message for views with no overlap found by any of the three tests.
   */
  private fun getPassMessage(): String {
    return "Both the height and width of this interactive element are at" +
      " least 24dp, or the interactive element is positioned such that" +
      " if a circle with a diameter of 24dp were placed at its center," +
      " it would not intersect with another interactive element" +
      " or the circle of another undersized interactive element."
  }

  /**
   * Message when the screenshot text and the view's own text differ, with no invisible child
   * holding text.
   */
  private fun getIncompleteMessage(): String {
    return "Needs review. This interactive element is either being" +
      " obscured or is not on the surface. Please verify that both its" +
      " height and width are at least 24dp, or that it is positioned such" +
      " that if a circle with a diameter of 24dp were placed at its center," +
      " it would not intersect with another interactive element" +
      " or the circle of another undersized interactive element."
  }

  /**
   * Message for overlapping views that are at least partly off the screen and not sent to review
   * for text.
   */
  private fun getIncompleteOffScreenMessage(): String {
    return "Needs review. All or part of this interactive element is not" +
      " visible on the screen. As a result we were unable to determine its" +
      " height and width. Please verify that both its height and width" +
      " are at least 24dp, or that it is positioned such that if a circle" +
      " with a diameter of 24dp were placed at its center, it would not" +
      " intersect with another interactive element or" +
      " the circle of another undersized interactive element."
  }

  /**
   * Uses the same wording as the summary given to the constructor.
   */
  private fun getFailMessage(): String {
    return "Both the height and width of an interactive element should" +
      " be at least 24dp, or the interactive element should be positioned" +
      " such that if a circle with a diameter of 24dp were placed at its center," +
      " it would not intersect with another interactive element" +
      " or the circle of another undersized interactive element."
  }
}
