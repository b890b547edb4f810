package com.belretix.selfmediastats.ui

import java.time.YearMonth

/**
 * Builds an ordered list of available month keys from data months plus current month,
 * excluding future months beyond [now]; the result always contains the current month.
 */
fun statisticsAvailableMonthKeys(reportMonthKeys: List<String>, now: YearMonth): List<String> {
    // Keys that YearMonth cannot parse are dropped without error.
    val parsed = reportMonthKeys.mapNotNull { parseYearMonth(it) }
    val bounded = parsed.filter { it <= now }
    // Adding now keeps the list non-empty even for empty input; for example, "2026-09", "2026-03"
    // and "bad" with now 2026-07 give "2026-03", "2026-07".
    return (bounded + now)
        .distinct()
        .sorted()
        .map { it.toString() }
}

/**
 * Builds an ordered list of available year keys from data years plus current year,
 * excluding future years beyond [nowYear]; the result always contains the current year.
 */
fun statisticsAvailableYearKeys(reportYears: List<String>, nowYear: Int): List<String> {
    val parsed = reportYears.mapNotNull { it.toIntOrNull() }
    val bounded = parsed.filter { it <= nowYear }
    // Sorting happens on Int before toString, so the order is numeric, not by text.
    return (bounded + nowYear)
        .distinct()
        .sorted()
        .map { it.toString() }
}

/**
 * Resolves the selected month, falling back to [now] when [requested] is not in [available].
 */
fun resolveStatisticsMonth(requested: String, available: List<String>, now: YearMonth): String {
    // Requests after now are not in bounded, so they resolve to now.
    val bounded = statisticsAvailableMonthKeys(available, now)
    val resolved = requested.takeIf { it in bounded }
    return resolved ?: now.toString()
}

/**
 * Resolves the selected year, falling back to [nowYear] when [requested] is not in [available].
 */
fun resolveStatisticsYear(requested: String?, available: List<String>, nowYear: Int): String {
    val bounded = statisticsAvailableYearKeys(available, nowYear)
    // A null request is never in bounded, so it resolves to nowYear.
    val resolved = requested.takeIf { it in bounded }
    return resolved ?: nowYear.toString()
}

/** Formats "2026-07" as "2026年7月"; falls back to raw [key] on parse failure. */
fun statisticsMonthLabel(key: String): String {
    val ym = parseYearMonth(key) ?: return key
    return "${ym.year}年${ym.monthValue}月"
}

/** Formats "2026" as "2026年"; falls back to raw [key] on parse failure. */
fun statisticsYearLabel(key: String): String {
    val year = key.toIntOrNull() ?: return key
    return "${year}年"
}

/** Builds a [StatisticsPeriodWheelState] for the monthly wheel. */
fun statisticsMonthWheelState(
    selected: String,
    available: List<String>,
    now: YearMonth
): StatisticsPeriodWheelState {
    val bounded = statisticsAvailableMonthKeys(available, now)
    val resolved = resolveStatisticsMonth(selected, bounded, now)
    val selectedYm = parseYearMonth(resolved) ?: now

    // A neighbour is offered only when that exact adjacent month is available, so a gap stops the
    // wheel: with data 2026-03 and now 2026-07, the 2026-07 state has no previous key.
    val prevKey = selectedYm.minusMonths(1).toString().takeIf { it in bounded }
    val nextKey = selectedYm.plusMonths(1).toString().takeIf { it in bounded }

    return StatisticsPeriodWheelState(
        currentKey = resolved,
        currentLabel = statisticsMonthLabel(resolved),
        previousKey = prevKey,
        previousLabel = prevKey?.let { statisticsMonthLabel(it) },
        nextKey = nextKey,
        nextLabel = nextKey?.let { statisticsMonthLabel(it) },
        contentDescription = "报表月份",
        previousActionLabel = prevKey?.let { "上一月" },
        nextActionLabel = nextKey?.let { "下一月" }
    )
}

/** Builds a [StatisticsPeriodWheelState] for the yearly wheel. */
fun statisticsYearWheelState(
    selected: String?,
    available: List<String>,
    nowYear: Int
): StatisticsPeriodWheelState {
    val bounded = statisticsAvailableYearKeys(available, nowYear)
    val resolved = resolveStatisticsYear(selected, bounded, nowYear)
    val resolvedInt = resolved.toIntOrNull() ?: nowYear

    // As with months, a missing adjacent year yields no neighbour and no action label.
    val prevKey = (resolvedInt - 1).toString().takeIf { it in bounded }
    val nextKey = (resolvedInt + 1).toString().takeIf { it in bounded }

    return StatisticsPeriodWheelState(
        currentKey = resolved,
        currentLabel = statisticsYearLabel(resolved),
        previousKey = prevKey,
        previousLabel = prevKey?.let { statisticsYearLabel(it) },
        nextKey = nextKey,
        nextLabel = nextKey?.let { statisticsYearLabel(it) },
        contentDescription = "报表年份",
        previousActionLabel = prevKey?.let { "上一年" },
        nextActionLabel = nextKey?.let { "下一年" }
    )
}

/** Builds a [StatisticsPeriodWheelState] for the all-years overview wheel. */
fun statisticsAllYearsWheelState(): StatisticsPeriodWheelState = StatisticsPeriodWheelState(
    currentKey = "all",
    currentLabel = "历年总览",
    contentDescription = "历年总览"
)

/**
 * Any parse failure becomes null; callers fall back to the raw key or to now.
 */
private fun parseYearMonth(key: String): YearMonth? = runCatching {
    YearMonth.parse(key)
}.getOrNull()
