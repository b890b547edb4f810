/*
 * Forwards a feature name to showAccountFeedback, along with the coordinator and boundary held
 * since construction.
 */
package com.belretix.selfmediastats.ui

internal class ProFeatureRequiredReference(
    private val coordinator: AccountFeedbackPresentationCoordinator,
    private val boundary: AccountFeedbackBoundary,
) : (String) -> Unit {
    override fun invoke(feature: String) {
        showAccountFeedback(coordinator, boundary, feature)
    }
}
