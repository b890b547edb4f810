/*
 * Names two targets, Login and EditCard; the enum carries no data or behaviour.
 */
package com.belretix.selfmediastats.opportunities

enum class OpportunityCardDestination { Login, EditCard }
