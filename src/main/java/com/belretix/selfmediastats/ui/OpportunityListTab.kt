/*
 * Defines the opportunity list tabs and their display labels. Favorites and Applications require
 * login, but Featured does not.
 */
package com.belretix.selfmediastats.ui

enum class OpportunityListTab(val label: String, val requiresLogin: Boolean) {
    Featured("精选商机", requiresLogin = false),
    Favorites("我的收藏", requiresLogin = true),
    Applications("我的报名", requiresLogin = true)
}
