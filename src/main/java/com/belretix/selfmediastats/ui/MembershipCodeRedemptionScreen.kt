/*
 * Renders the membership code redemption screen from a MembershipCodeRedemptionUiState, turning it
 * into display text through membershipCodeRedemptionPresentation and showing either an input form
 * or a success card depending on presentation.isSuccess. The screen holds no state of its own.
 * Typing, submit, back, view entitlement, done and each cooldown tick leave through callbacks, and
 * the caller must supply a new state for anything on screen to change. The retry cooldown is
 * driven by an effect keyed on retryAfterSeconds, which relies on the caller lowering that value
 * after each tick. Submission is gated on state.canSubmit for both the button and the keyboard
 * Done action, and isSubmitting disables the field and swaps the button icon for a spinner.
 */
package com.belretix.selfmediastats.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import kotlinx.coroutines.delay

/**
 * Stateless entry point: padding comes from the enclosing scaffold, and every visible value is
 * read from state or from the presentation derived from it.
 */
@Composable
fun MembershipCodeRedemptionScreen(
    padding: PaddingValues,
    state: MembershipCodeRedemptionUiState,
    onBack: () -> Unit,
    onInputChanged: (String) -> Unit,
    onSubmit: () -> Unit,
    onCountdownTick: () -> Unit,
    onViewEntitlement: () -> Unit,
    onDone: () -> Unit,
) {
    // System back and the top bar button both call the same onBack, so the two exits share one
    // path. The handler is installed in every state, so back is also intercepted on the success
    // view.
    BackHandler(onBack = onBack)
    // The presentation is recomputed on every recomposition, so headings, labels and isSuccess
    // always follow the latest state without any caching.
    val presentation = membershipCodeRedemptionPresentation(state)
    // Advances the retry cooldown by one tick per second while it is active.
    LaunchedEffect(state.retryAfterSeconds) {
        // Keying the effect on retryAfterSeconds restarts it whenever the value changes, which
        // gives one tick per value. For example, 3 waits a second and ticks, then the caller sets
        // 2 and the effect restarts, and so on until 0, where nothing is scheduled. A null value
        // counts as 0. If the caller leaves the value unchanged after a tick, the effect is not
        // relaunched and no further tick follows.
        if ((state.retryAfterSeconds ?: 0) > 0) {
            // If retryAfterSeconds changes or the screen leaves composition during this wait, the
            // coroutine is cancelled and this tick is never delivered.
            delay(1_000L)
            onCountdownTick()
        }
    }

    // The background is applied before the padding, so it also fills the padded area under the
    // insets, while the content stays inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(padding),
    ) {
        SmjDetailTopBar(
            title = presentation.screenTitle,
            navigationIcon = {
                UnifiedBackButton(
                    onBack = onBack,
                )
            },
        )
        // weight(1f) gives the scrolling body whatever height the top bar leaves. verticalScroll
        // lets the form or the success card scroll when it is taller than that space.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space24),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space20),
        ) {
            // Only one branch is composed at a time. Switching to success removes the form,
            // including its text field, from composition.
            if (presentation.isSuccess) {
                MembershipCodeRedemptionSuccess(
                    presentation = presentation,
                    onViewEntitlement = onViewEntitlement,
                    onDone = onDone,
                )
            } else {
                // The form gets the raw state as well as the presentation because it reads input,
                // isSubmitting and canSubmit directly.
                MembershipCodeRedemptionForm(
                    state = state,
                    presentation = presentation,
                    onInputChanged = onInputChanged,
                    onSubmit = onSubmit,
                )
            }
        }
    }
}

/**
 * Emits its heading block, card and footnote straight into the caller's Column with no wrapper, so
 * the parent's spacedBy(space20) sets the gaps between them.
 */
@Composable
private fun MembershipCodeRedemptionForm(
    state: MembershipCodeRedemptionUiState,
    presentation: MembershipCodeRedemptionPresentation,
    onInputChanged: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        Text(
            text = presentation.heading,
            style = MaterialTheme.typography.headlineSmall,
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold,
        )
        // When subtitle is null nothing is emitted, so the heading block has no empty gap.
        presentation.subtitle?.let { subtitle ->
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = SmjAppColors.textSecondary,
            )
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            // Controlled field: it shows state.input and reports every edit through
            // onInputChanged, so the text only changes once the caller updates state.input. It is
            // disabled while isSubmitting, so the code cannot be edited during a request.
            OutlinedTextField(
                value = state.input,
                onValueChange = onInputChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = "兑换码输入框" },
                enabled = !state.isSubmitting,
                label = { Text(presentation.inputLabel) },
                placeholder = { Text(presentation.placeholder) },
                // The format hint shows in every state; isError below follows errorMessage.
                supportingText = { Text(presentation.formatHint) },
                isError = presentation.errorMessage != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (state.canSubmit) {
                            // The Done key is not disabled along with the button, so it repeats
                            // the canSubmit check. Without that check it could submit in any state
                            // the button blocks.
                            onSubmit()
                        }
                    },
                ),
                singleLine = true,
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = SmjAppColors.actionPrimary,
                    errorBorderColor = SmjAppColors.stateDanger,
                    disabledContainerColor = SmjAppColors.stateNeutralSoft,
                ),
            )
            // The banner appears under the same condition as isError above, so the red border and
            // the message always show together.
            presentation.errorMessage?.let { message ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics {
                            // An assertive live region makes accessibility services announce the
                            // message as soon as it appears or changes, interrupting other speech.
                            // The description adds a fixed prefix so the announcement identifies
                            // it as a failure.
                            liveRegion = LiveRegionMode.Assertive
                            contentDescription = "兑换失败：$message"
                        },
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    color = SmjAppColors.stateDangerSoft,
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.padding(
                            horizontal = SmjAppSpacing.space12,
                            vertical = SmjAppSpacing.space10,
                        ),
                        color = SmjAppColors.stateDanger,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Shown only while a request is running. The polite live region queues its
            // announcement after current speech instead of interrupting.
            if (state.isSubmitting) {
                Text(
                    text = "正在安全验证兑换码",
                    modifier = Modifier.semantics {
                        liveRegion = LiveRegionMode.Polite
                        contentDescription = "正在处理兑换请求"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = SmjAppColors.textSecondary,
                )
            }
            // Enablement depends on canSubmit alone. onClick does not check it again because a
            // disabled Button ignores clicks.
            Button(
                onClick = onSubmit,
                enabled = state.canSubmit,
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SmjAppColors.actionPrimary,
                    disabledContainerColor = SmjAppColors.actionDisabled,
                ),
            ) {
                // The spinner takes the icon's slot at space20 size, so the label keeps its
                // position while submitting.
                if (state.isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(SmjAppSpacing.space20),
                        strokeWidth = 2.dp,
                        color = SmjAppColors.textInverse,
                    )
                } else {
                    Icon(imageVector = Icons.Filled.Check, contentDescription = null)
                }
                Spacer(modifier = Modifier.width(SmjAppSpacing.space8))
                Text(presentation.primaryActionLabel)
            }
        }
    }

    // This fixed footnote sits below the card in every form state, whether idle, failed or
    // submitting.
    Text(
        text = "每个兑换码仅可使用一次。请从可信渠道获取兑换码。",
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodySmall,
        color = SmjAppColors.textTertiary,
        textAlign = TextAlign.Center,
    )
}

/**
 * Shows the outcome card with a check badge, heading, optional subtitle, optional expiry label,
 * and two actions that hand navigation back to the caller.
 */
@Composable
private fun MembershipCodeRedemptionSuccess(
    presentation: MembershipCodeRedemptionPresentation,
    onViewEntitlement: () -> Unit,
    onDone: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                liveRegion = LiveRegionMode.Polite
                // listOfNotNull drops a missing subtitle or expiry label, so the joined text has
                // no empty segments. For example, heading "A", subtitle null and expiry "B" give
                // "A，B", joined with a full-width comma.
                contentDescription = listOfNotNull(
                    presentation.heading,
                    presentation.subtitle,
                    presentation.expiresAtLabel,
                ).joinToString("，")
            },
        shape = RoundedCornerShape(SmjAppRadii.hero),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = SmjAppSpacing.space24,
                vertical = SmjAppSpacing.space32,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        ) {
            Surface(
                modifier = Modifier.size(72.dp),
                shape = CircleShape,
                color = SmjAppColors.stateSuccessSoft,
            ) {
                // The icon has no description because the surface's description already announces
                // the result.
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.padding(SmjAppSpacing.space20),
                    tint = SmjAppColors.stateSuccess,
                )
            }
            Text(
                text = presentation.heading,
                style = MaterialTheme.typography.headlineSmall,
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center,
            )
            presentation.subtitle?.let { subtitle ->
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyLarge,
                    color = SmjAppColors.textSecondary,
                    textAlign = TextAlign.Center,
                )
            }
            // The expiry chip is omitted entirely when expiresAtLabel is null, and the joined
            // description above drops it too.
            presentation.expiresAtLabel?.let { label ->
                Surface(
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    color = SmjAppColors.actionPrimarySoft,
                ) {
                    Text(
                        text = label,
                        modifier = Modifier.padding(
                            horizontal = SmjAppSpacing.space12,
                            vertical = SmjAppSpacing.space8,
                        ),
                        color = SmjAppColors.actionPrimary,
                        fontWeight = OemFontWeights.semiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Reuses primaryActionLabel, the same field the form's submit button reads, so the
            // presentation must supply a success-specific value for it.
            Button(
                onClick = onViewEntitlement,
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SmjAppColors.actionPrimary,
                ),
            ) {
                Text(presentation.primaryActionLabel)
            }
            OutlinedButton(
                onClick = onDone,
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.control),
            ) {
                // orEmpty renders an empty label when secondaryActionLabel is null. The button is
                // still shown and still calls onDone.
                Text(presentation.secondaryActionLabel.orEmpty())
            }
        }
    }
}
