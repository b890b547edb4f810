package com.belretix.selfmediastats.opportunities

/**
 * Identifies which card field a validation error points at, as set by validateOpportunityCard.
 */
enum class OpportunityCardField { Name, Phone, Wechat, Note }
