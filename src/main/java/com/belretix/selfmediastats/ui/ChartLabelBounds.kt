/*
 * Holds a label's rectangle edges and tests overlap against another label.
 */
package com.belretix.selfmediastats.ui

data class ChartLabelBounds(
    val left:Float,
    val top:Float,
    val right:Float,
    val bottom:Float,
){
    /**
     * Strict comparisons mean rectangles that only share an edge don't intersect.
     */
    fun intersects(other:ChartLabelBounds):Boolean=left<other.right&&right>other.left&&top<other.bottom&&bottom>other.top
}
