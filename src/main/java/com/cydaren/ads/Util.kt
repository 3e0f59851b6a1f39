package com.cydaren.ads

import android.content.res.Resources
import android.widget.RelativeLayout
import app.core.dpToPx

/**
 * Returns a height of 90 only when the screen is not wider than tall and its width is at least
 * 600dp and below 1024dp; everything else gets 50. An 800dp-wide portrait screen gives 90, the
 * same screen in landscape gives 50.
 */
fun calculateBannerHeight(): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    val widthPixels =  displayMetrics.widthPixels
    val heightPixels = displayMetrics.heightPixels

    // If the screen width exceeds the screen height or the width is too large or too small, use the smaller banner height
    val smallerThanSixFifty = widthPixels < dpToPx(728) && widthPixels < dpToPx(600)
    val largerThanTenTwentyFour = widthPixels >= dpToPx(1024)
    val biggerThanAnySize = widthPixels > heightPixels || largerThanTenTwentyFour || smallerThanSixFifty
    val useMaxOrMin = biggerThanAnySize
    return if (useMaxOrMin) 50 else 90
}

/**
 * w and h are in dp. The alignment rule is added on top of centring in the parent.
 */
fun getAdLayoutParams(h: Int, w: Int, alignment: Int = RelativeLayout.CENTER_VERTICAL) : RelativeLayout.LayoutParams {
    // Build the RelativeLayout parameters for the ad media.
    val params = RelativeLayout.LayoutParams(dpToPx(w), dpToPx(h))
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    params.addRule(alignment)
    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
    return params
}

/**
 * Spans the parent's full width; only the height, in dp, is fixed.
 */
fun getAdLayoutParams(h: Int) : RelativeLayout.LayoutParams {
    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(h))
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    params.addRule(RelativeLayout.CENTER_VERTICAL)
    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
    return params
}
