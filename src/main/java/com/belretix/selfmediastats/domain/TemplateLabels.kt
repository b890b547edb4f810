/*
 * Bundles the per-template field labels, default category lists, cost layout and creator-account
 * visibility flag that TemplatePresentation.forTemplate returns for each ledger template.
 */
package com.belretix.selfmediastats.domain

data class TemplateLabels(
    val counterparty: String,
    val projectName: String,
    val contact: String,
    val primaryCategory: String,
    val secondaryCategory: String,
    val confirmationTime: String,
    val deadline: String,
    val delivery: String,
    val showCreatorAccounts: Boolean,
    val costLayout: CostLayout,
    val primaryDefaults: List<String>,
    val secondaryDefaults: List<String>
)
