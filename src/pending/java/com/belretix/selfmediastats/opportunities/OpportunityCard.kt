package com.belretix.selfmediastats.opportunities

data class OpportunityCard(
    val name: String,
    val phone: String,
    val wechat: String,
    val note: String
) {
    /**
     * Trims every field; the phone drops separator matches before country-code matches.
     */
    fun normalized(): OpportunityCard = copy(
        name = name.trim(),
        phone = phone.trim()
            .replace(PHONE_SEPARATORS_REGEX, "")
            .replace(PHONE_COUNTRY_CODE_REGEX, ""),
        wechat = wechat.trim(),
        note = note.trim()
    )
}
