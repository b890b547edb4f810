/*
 * Turns a Compose FontWeight into an Android Typeface. API 28 and newer get the exact numeric
 * weight, while older releases fall back to a built-in family chosen by thresholds.
 */
package com.belretix.selfmediastats.ui

import android.graphics.Typeface
import android.os.Build
import androidx.compose.ui.text.font.FontWeight

object OemSystemTypeface {
    /** 按字重显式创建系统字体；旧系统上退回到最接近的内置字体族。 */
    fun create(weight: FontWeight): Typeface =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(Typeface.DEFAULT, weight.weight, false)
        } else if (weight.weight >= FontWeight.ExtraBold.weight) {
            Typeface.create("sans-serif-black", Typeface.NORMAL)
        } else if (weight.weight >= FontWeight.Bold.weight) {
            Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        } else if (weight.weight >= FontWeight.Medium.weight) {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
}
