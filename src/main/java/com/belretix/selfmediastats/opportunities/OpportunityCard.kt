/*
 * Holds the contact card (name, phone, WeChat ID and note) and the rules that shape it.
 * normalized() trims every field and strips separators and a leading 86 country code from the
 * phone number. limitOpportunityCardEdit caps text while it is typed. validateOpportunityCard
 * normalizes the card first and then returns the first rule it breaks, or null.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunityCard(
    val name: String,
    val phone: String,
    val wechat: String,
    val note: String
) {
    /**
     * Example: " +86 138-0013-8000 " is trimmed, loses its spaces and hyphens to give
     * "+8613800138000", then loses "+86" to give "13800138000".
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

/**
 * Matches whitespace, any Unicode separator, the BOM character and hyphens.
 */
internal val PHONE_SEPARATORS_REGEX = Regex("[\\s\\p{Z}\\uFEFF-]")
internal val PHONE_COUNTRY_CODE_REGEX = Regex("^\\+?86")

internal fun limitOpportunityCardEdit(value: String, maxLength: Int): String {
    require(maxLength >= 0) { "maxLength must not be negative" }
    if (value.length <= maxLength) return value

    // Do not cut a surrogate pair in half.
    val safeLength = if (
        maxLength > 0 &&
        value[maxLength - 1].isHighSurrogate() &&
        value[maxLength].isLowSurrogate()
    ) {
        // Example: with maxLength 3, a high surrogate at index 2 and its low surrogate at index 3,
        // this returns only the first 2 chars.
        maxLength - 1
    } else {
        maxLength
    }
    return value.substring(startIndex = 0, endIndex = safeLength)
}

/**
 * Checks run in order and only the first failure is reported, so a malformed phone number is
 * reported before a missing contact method.
 */
internal fun validateOpportunityCard(value: OpportunityCard): OpportunityCardValidationError? {
    val card = value.normalized()
    return when {
        card.name.isEmpty() ->
            OpportunityCardValidationError(OpportunityCardField.Name, "请填写姓名")

        card.name.length > 50 ->
            OpportunityCardValidationError(OpportunityCardField.Name, "姓名不能超过 50 个字")

        card.phone.isNotEmpty() && !MAINLAND_MOBILE_REGEX.matches(card.phone) ->
            OpportunityCardValidationError(OpportunityCardField.Phone, "请填写正确的手机号")

        card.wechat.length > 64 ->
            OpportunityCardValidationError(OpportunityCardField.Wechat, "微信号不能超过 64 个字符")

        card.note.length > 300 ->
            OpportunityCardValidationError(OpportunityCardField.Note, "备注不能超过 300 个字")

        // This check comes last, so it only fires when both fields are valid and empty; the error
        // is attached to the WeChat field.
        card.phone.isEmpty() && card.wechat.isEmpty() ->
            OpportunityCardValidationError(OpportunityCardField.Wechat, "请至少填写电话或微信")

        else -> null
    }
}

private val MAINLAND_MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")
