/*
 * Builds the text, route arguments and list cards behind the self-media opportunity screens from
 * platform, opportunity and distribution data. Extension functions turn a platform, a `Long`
 * update value, a fit result or a distribution item into display labels or navigation arguments.
 * The argument values for the content context route follow the order of the placeholders in its
 * path template. A platform group card pairs each item's priority text with a trailing action.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * Each tab carries the fixed label shown for it, in declaration order.
 */
private enum class OpportunityListTab(val label: String) {
    Content("内容机会"),
    Collection("平台征集"),
}

/**
 * The `when` is exhaustive over the platform enum, so adding a platform means adding a branch
 * here. Douyin and Kuaishou share one label, and the other four platforms besides Toutiao share
 * another.
 */
private fun SelfMediaOpportunityPlatform.contentOpportunityKindLabel(): String =
    when (this) {
        SelfMediaOpportunityPlatform.TOUTIAO -> "热榜课题"
        SelfMediaOpportunityPlatform.DOUYIN,
        SelfMediaOpportunityPlatform.KUAISHOU,
        -> "热点话题"
        SelfMediaOpportunityPlatform.XIAOHONGSHU,
        SelfMediaOpportunityPlatform.WECHAT_CHANNELS,
        SelfMediaOpportunityPlatform.CSDN,
        SelfMediaOpportunityPlatform.BILIBILI,
        -> "创作机会"
    }

/**
 * Zero or negative means never updated, for example 0 gives "未更新". Values below the threshold are
 * shown as a rank, for example 5 gives "榜单 #5". Anything at or above it is passed to
 * `formatSyncTime`.
 */
private fun Long.contentOpportunityUpdatedLabel(): String =
    when {
        this <= 0L -> "未更新"
        this < 200_000_000_000L -> "榜单 #$this"
        else -> formatSyncTime(this)
    }

/**
 * A key is added only when its source is present, so the map can be empty. Gap tags are joined
 * with "|", for example ["a","b"] gives "a|b". Only the first form tag and the first advice are
 * kept.
 */
private fun ContentOpportunityAdvanceFit.args(): Map<String, String> =
    buildMap {
        recommendedOpportunityAngle?.let { put("opportunity.angle", it) }
        if (gapTags.isNotEmpty()) {
            put("opportunity.gaps", gapTags.joinToString("|"))
        }
        recommendedFormTags.firstOrNull()?.let { put("opportunity.form", it) }
        learningAdvice.firstOrNull()?.let { put("opportunity.advice", it) }
        benchmarkSample?.let { sample ->
            put("opportunity.benchmark.label", sample.label)
            put("opportunity.benchmark.likes", sample.likeCount.toString())
            put("opportunity.benchmark.published", "true")
        }
    }

/**
 * The seven values match, in order, the seven placeholders of CONTENT_OPPORTUNITY_CONTEXT_PATH, so
 * reordering either one misaligns the route arguments.
 */
private fun ContentOpportunityItem.contentContextArgValues(resolvedScore: Int): List<String> =
    listOf(
        platform.name,
        platform.channelLabel,
        title,
        rankLabel,
        popularityLabel,
        summary,
        resolvedScore.toString(),
    )

private const val CONTENT_OPPORTUNITY_CONTEXT_PATH =
    "content_opportunity_context/{platform}/{platformLabel}/{title}/{rankLabel}/{popularityLabel}/{summary}/{interactionScore}"

/**
 * Fills every one of the seven segments, with "_" for the text slots and 0 for the score.
 */
private const val CONTENT_OPPORTUNITY_CONTEXT_PATH_STUB =
    "content_opportunity_context/_/_/_/_/_/_/0"

private fun opportunityTherapyPlanTitle(
    workspace: AppWorkspace,
    localEvidence: OpportunityLocalEvidence,
): String {
    // The draft title is used only when an idea with the matching id exists and its title is not
    // blank. Otherwise the evidence's content title is returned.
    val draftTitle = workspace.ideas
        .firstOrNull { it.id == localEvidence.draftId }
        ?.title
        ?.takeIf { it.isNotBlank() }
    if (draftTitle != null) return draftTitle
    return localEvidence.contentTitle
}

@Composable
private fun OpportunityPlatformGroupCard(
    group: PlatformOpportunityGroup,
    onPlatformClick: (() -> Unit)?,
) {
    SmjCard(variant = CardVariant.Default) {
        SmjSectionHeader(
            title = group.platform.channelLabel,
            actionLabel = if (onPlatformClick == null) null else "查看台账",
            onAction = onPlatformClick,
        )
        Spacer(Modifier.height(SmjAppSpacing.space3))
        Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space2)) {
            // Items are rendered in the group's own order, one list row each.
            group.items.forEach { item ->
                SmjListItem(
                    primary = item.title,
                    secondary = item.opportunityDescription(),
                    trailing = opportunityActionTrailing(item.action),
                )
            }
        }
    }
}

private fun com.belretix.selfmediastats.domain.DistributionItem.opportunityDescription(): String =
    when (distributionOpportunityPriority(this)) {
        DistributionOpportunityPriority.BACKLOG ->
            "已无缓存，下一轮检查需补单条回填；统计同步不应依赖打开这里。"
        DistributionOpportunityPriority.AWAITING_INTERACTION_HISTORY ->
            "已有理解信号，仍在等待互动有声；保持回填直到该链路出现曝光或互动样本。"
        DistributionOpportunityPriority.HAS_INSIGHT ->
            "已有有声洞察；当前主要风险是方向已验证，下一步是评论情绪或收藏/评论动作。"
        DistributionOpportunityPriority.GROWING_WITHOUT_INSIGHT ->
            "已散发但洞察偏薄；需要补内容表现、评论情绪、搜索/分享归因。"
        DistributionOpportunityPriority.DEEPEN_SILENT ->
            "原生互动和内容理解都还薄；优先潜水深化，而不是直接扩大散发。"
        DistributionOpportunityPriority.NOT_PUBLISHED,
        null,
        -> "仍靠会话内三件套退化；上架和扩大散发前先补分发运营看板。"
    }
