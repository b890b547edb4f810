/*
 * Holds a captcha challenge whose toString hides the id and image and shows only the expiry.
 */
package com.belretix.selfmediastats.account

import java.time.Instant

data class GraphicCaptcha(
    val captchaId: String,
    val imageBase64: String,
    val expiresAt: Instant,
) {
    override fun toString(): String {
        return "GraphicCaptcha(captchaId=<redacted>, imageBase64=<redacted>, expiresAt=$expiresAt)"
    }
}
