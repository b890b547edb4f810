package com.belretix.selfmediastats.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.FileProvider
import com.belretix.selfmediastats.data.ReportAmountPreference
import com.belretix.selfmediastats.domain.PeriodReport
import com.belretix.selfmediastats.domain.ReportAmountBasis
import java.io.File

internal fun ReportAmountPreference.toReportAmountBasis(): ReportAmountBasis = when (this) {
    ReportAmountPreference.Actual -> ReportAmountBasis.Actual
    ReportAmountPreference.Order -> ReportAmountBasis.Order
}

/**
 * The share card of one month: the amount on the chosen basis, order income, pending income, the
 * order count, the average per order and the top five brands.
 */
internal fun monthlyStatisticsSharePayload(
    report: PeriodReport,
    reportAmountBasis: ReportAmountBasis,
): StatisticsSharePayload = periodStatisticsSharePayload(
    title = "${statisticsMonthLabel(report.key)}收入",
    report = report,
    basis = reportAmountBasis,
)

/**
 * The share card of the dashboard's current view: the selected month, the selected year, or all
 * years with the all-years overview's totals.
 */
internal fun statisticsSharePayloadFor(
    state: SelfMediaUiState,
    mode: StatisticsMode,
    selectedYear: String,
    selectedMonth: String,
    historicalPresentation: HistoricalStatisticsPresentation,
): StatisticsSharePayload {
    val basis = state.reportAmountPreference.toReportAmountBasis()
    return when (mode) {
        StatisticsMode.CurrentMonth -> monthlyStatisticsSharePayload(
            report = state.reports.month(selectedMonth) ?: emptyPeriodReport(selectedMonth),
            reportAmountBasis = basis,
        )
        StatisticsMode.Annual -> periodStatisticsSharePayload(
            title = "${statisticsYearLabel(selectedYear)}收入",
            report = (state.reports.year(selectedYear) ?: emptyYearReport(selectedYear)).summary,
            basis = basis,
        )
        StatisticsMode.AllYears -> {
            val allYears = combinePeriodReports(key = "all", reports = state.reports.years.map { it.summary })
            StatisticsSharePayload(
                title = "历年总览",
                subtitle = shareBasisSubtitle(basis),
                primaryLabel = shareBasisLabel(basis),
                primaryAmount = when (basis) {
                    ReportAmountBasis.Actual -> historicalPresentation.totalReceiptAmount
                    ReportAmountBasis.Order -> historicalPresentation.orderAmount
                },
                orderIncome = historicalPresentation.orderAmount,
                pendingIncome = allYears.pendingIncome,
                orderCount = historicalPresentation.totalOrderCount,
                averageLabel = "平均每年",
                averageAmount = historicalPresentation.averageAnnualReceipt,
                topItems = allYears.counterpartyBreakdown(basis).take(5),
            )
        }
    }
}

private fun periodStatisticsSharePayload(
    title: String,
    report: PeriodReport,
    basis: ReportAmountBasis,
): StatisticsSharePayload = StatisticsSharePayload(
    title = title,
    subtitle = shareBasisSubtitle(basis),
    primaryLabel = shareBasisLabel(basis),
    primaryAmount = report.amountFor(basis),
    orderIncome = report.orderIncome,
    pendingIncome = report.pendingIncome,
    orderCount = report.confirmedOrderCount,
    averageLabel = "平均每单",
    averageAmount = if (report.confirmedOrderCount > 0) report.orderIncome / report.confirmedOrderCount else 0.0,
    topItems = report.counterpartyBreakdown(basis).take(5),
)

private fun shareBasisLabel(basis: ReportAmountBasis): String = when (basis) {
    ReportAmountBasis.Actual -> "实际收入"
    ReportAmountBasis.Order -> "订单收入"
}

private fun shareBasisSubtitle(basis: ReportAmountBasis): String = "按${shareBasisLabel(basis)}统计"

/**
 * Shows the card's figures and offers to generate the share image.
 */
@Composable
internal fun StatisticsShareDialog(
    payload: StatisticsSharePayload,
    onDismiss: () -> Unit,
    onGenerate: (StatisticsSharePayload) -> Unit,
) {
    GlassDialogScaffold(
        title = "分享统计卡片",
        subtitle = payload.title,
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction(text = "取消", onClick = onDismiss)
            GlassDialogPrimaryButton(
                text = "生成分享图",
                onClick = {
                    onGenerate(payload)
                    onDismiss()
                },
            )
        },
    ) {
        GlassDialogInfoRow(label = payload.primaryLabel, body = annualMoney(payload.primaryAmount))
        GlassDialogInfoRow(label = payload.orderIncomeLabel, body = annualMoney(payload.orderIncome))
        GlassDialogInfoRow(label = payload.pendingIncomeLabel, body = annualMoney(payload.pendingIncome))
        GlassDialogInfoRow(label = "订单数", body = "${payload.orderCount} 单")
        GlassDialogInfoRow(label = payload.averageLabel, body = annualMoney(payload.averageAmount))
        if (payload.topItems.isNotEmpty()) {
            Spacer(Modifier.height(SmjAppSpacing.space8))
            GlassDialogNote(
                text = payload.rankingTitle + "：" + payload.topItems.joinToString("、") { it.name },
            )
        }
    }
}

/**
 * Draws the card into a PNG in the cache folder and offers it to other apps through a share
 * intent. The file is handed out through the app's FileProvider ("<package>.files"), whose paths
 * include cacheDir/statistics_share.
 */
internal fun Context.shareStatisticsCardImage(payload: StatisticsSharePayload) {
    val bitmap = drawStatisticsShareCard(payload)
    val folder = File(cacheDir, "statistics_share").apply { mkdirs() }
    val file = File(folder, "statistics-card.png")
    file.outputStream().use { output -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, output) }
    bitmap.recycle()
    val uri = FileProvider.getUriForFile(this, "$packageName.files", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, payload.title)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val chooser = Intent.createChooser(send, "分享统计卡片").apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(chooser)
}

private const val ShareCardWidth = 1080
private const val ShareCardHeight = 1440

/**
 * The card as a bitmap: title and basis at the top, the main amount, four figure rows and the
 * brand ranking.
 */
internal fun drawStatisticsShareCard(payload: StatisticsSharePayload): Bitmap {
    val bitmap = Bitmap.createBitmap(ShareCardWidth, ShareCardHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(SmjAppColors.backgroundApp.toArgb())
    val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SmjAppColors.backgroundSurface.toArgb() }
    canvas.drawRoundRect(RectF(48f, 48f, ShareCardWidth - 48f, ShareCardHeight - 48f), 40f, 40f, cardPaint)
    val left = 112f
    val right = ShareCardWidth - 112f
    fun textPaint(size: Float, color: Int, bold: Boolean = false) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size
        this.color = color
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
    val primaryText = SmjAppColors.textPrimary.toArgb()
    val secondaryText = SmjAppColors.textSecondary.toArgb()
    val accent = SmjAppColors.actionPrimary.toArgb()
    var y = 180f
    canvas.drawText(payload.title, left, y, textPaint(64f, primaryText, bold = true))
    y += 64f
    canvas.drawText(payload.subtitle, left, y, textPaint(36f, secondaryText))
    y += 120f
    canvas.drawText(payload.primaryLabel, left, y, textPaint(40f, secondaryText))
    y += 110f
    canvas.drawText(annualMoney(payload.primaryAmount), left, y, textPaint(104f, accent, bold = true))
    y += 100f
    val labelPaint = textPaint(40f, secondaryText)
    val valuePaint = textPaint(44f, primaryText, bold = true).apply { textAlign = Paint.Align.RIGHT }
    listOf(
        payload.orderIncomeLabel to annualMoney(payload.orderIncome),
        payload.pendingIncomeLabel to annualMoney(payload.pendingIncome),
        "订单数" to "${payload.orderCount} 单",
        payload.averageLabel to annualMoney(payload.averageAmount),
    ).forEach { (label, value) ->
        y += 80f
        canvas.drawText(label, left, y, labelPaint)
        canvas.drawText(value, right, y, valuePaint)
    }
    if (payload.topItems.isNotEmpty()) {
        y += 130f
        canvas.drawText(payload.rankingTitle, left, y, textPaint(44f, primaryText, bold = true))
        payload.topItems.forEachIndexed { index, item ->
            y += 60f
            canvas.drawText("${index + 1}. ${item.name}", left, y, labelPaint)
            canvas.drawText(annualMoney(item.amount), right, y, valuePaint)
        }
    }
    return bitmap
}
