/*
 * Two membership tiers with a lenient wire parser.
 */
package com.belretix.selfmediastats.membership

enum class MembershipPlan {
    Free,
    Pro,
    ;

    companion object {
        fun fromWireValue(value: String): MembershipPlan {
            // Any value other than "free", ignoring case, falls back to Pro, including an empty
            // string.
            return when (value.lowercase()) {
                "free" -> Free
                else -> Pro
            }
        }
    }
}
