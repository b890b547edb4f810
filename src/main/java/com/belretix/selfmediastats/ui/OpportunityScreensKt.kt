/*
 * Renders the detail view of one opportunity purely from the passed opportunity, quota and card
 * form state, and hands the actions it wires up to the caller's callbacks. The screen holds no
 * state of its own. A non-null form state marks the send button as in progress while it is
 * submitting, and it brings up the card form sheet. That sheet's confirm action is tied back to
 * the same opportunity through onSendConfirmed.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCard
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityQuota
import com.belretix.selfmediastats.opportunities.opportunitySendButtonEnabled
import com.belretix.selfmediastats.opportunities.opportunitySendButtonLabel

// Opportunity detail screen: a top bar with a back button, a scrollable body of
// detail sections, a favorite and a send action row, and the card form sheet
// shown while a form state is present.
@Composable
internal fun OpportunityDetailScreen(
    opportunity: Opportunity,
    quota: OpportunityQuota?,
    state: OpportunityCardFormState?,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onFavorite: (Opportunity) -> Unit,
    onRequestSend: (Opportunity) -> Unit,
    onCardChanged: (OpportunityCard) -> Unit,
    onRetryCardProfile: () -> Unit,
    onDismissCardForm: () -> Unit,
    onSendConfirmed: (Opportunity) -> Unit
) {
    // Only the bottom inset of contentPadding is applied, so the action row stays clear of the
    // bottom area the caller reserves, while no top inset is added above the top bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(bottom = contentPadding.calculateBottomPadding())
            .testTag("opportunity_detail_screen"),
    ) {
        // This layer is drawn first and sized with matchParentSize, so it fills the Box behind the
        // column without affecting the Box's measured size.
        CalendarOpportunityAtmosphere(Modifier.matchParentSize())

        Column(modifier = Modifier.fillMaxSize()) {
            SmjDetailTopBar(
                title = "商机详情",
                navigationIcon = { UnifiedBackButton(onBack = onBack) },
            )

            // weight(1f) gives the list all the height left over after the top bar and the action
            // row, so the sections scroll while the action row stays at the bottom.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    start = SmjAppSpacing.space20,
                    top = SmjAppSpacing.space16,
                    end = SmjAppSpacing.space20,
                    bottom = SmjAppSpacing.space16,
                ),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
            ) {
                // Each item calls the value built from the opportunity, passing the item's
                // LazyItemScope as its argument.
                item { OpportunitySummaryItem(opportunity)(this) }
                item { OpportunityContentItem(opportunity)(this) }
                item { OpportunityPeriodItem(opportunity)(this) }
                item { OpportunityBudgetItem(opportunity)(this) }
                // The deadline section is emitted only when applicationDeadline is set, so a null
                // deadline leaves four sections.
                if (opportunity.applicationDeadline != null) {
                    item { OpportunityDeadlineItem(opportunity)(this) }
                }
            }

            // Bottom action row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(SmjAppColors.backgroundSurface)
                    .padding(
                        horizontal = SmjAppSpacing.space20,
                        vertical = SmjAppSpacing.space16
                    ),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                verticalAlignment = Alignment.Top
            ) {
                // The label only reflects isFavorite. A click hands the opportunity to onFavorite,
                // and the label changes only when the caller passes back an opportunity with a
                // different isFavorite.
                val favLabel = if (opportunity.isFavorite) "已收藏" else "收藏"
                OpportunityActionButton(
                    label = favLabel,
                    primary = false,
                    modifier = Modifier
                        .width(112.dp)
                        .height(SmjAppSizes.touchTarget),
                    onClick = { onFavorite(opportunity) }
                )

                // A null state counts as not submitting, so with no form open the label and
                // enabled flag depend only on hasSubmitted.
                val isSubmitting = state?.isSubmitting == true
                val sendLabel = if (isSubmitting) "正在发送…"
                else opportunitySendButtonLabel(opportunity.hasSubmitted)
                // Both conditions must hold. For example, if the helper allows sending but
                // isSubmitting is true, the button is disabled and labelled 正在发送…, which blocks a
                // second request while a send is in flight.
                val sendEnabled = opportunitySendButtonEnabled(opportunity.hasSubmitted) && !isSubmitting
                // The favorite button has a fixed width of 112.dp, so with weight(1f) the send
                // button takes the rest of the row width after the space12 gap.
                OpportunityActionButton(
                    label = sendLabel,
                    primary = true,
                    enabled = sendEnabled,
                    modifier = Modifier
                        .weight(1f)
                        .height(SmjAppSizes.touchTarget),
                    onClick = { onRequestSend(opportunity) }
                )
            }
        }
    }

    // Card form sheet, shown while a form state is present
    if (state != null) {
        // onConfirm closes over the opportunity shown on this screen, so the confirmed send always
        // goes to onSendConfirmed with this opportunity.
        OpportunityCardFormSheet(
            state = state,
            quota = quota,
            onCardChanged = onCardChanged,
            onRetry = onRetryCardProfile,
            onDismiss = onDismissCardForm,
            onConfirm = { onSendConfirmed(opportunity) }
        )
    }
}
