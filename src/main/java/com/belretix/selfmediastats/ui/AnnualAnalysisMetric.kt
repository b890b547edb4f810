package com.belretix.selfmediastats.ui

enum class AnnualAnalysisMetric {
    Income,
    Orders,
    AverageUnitPrice,
}
