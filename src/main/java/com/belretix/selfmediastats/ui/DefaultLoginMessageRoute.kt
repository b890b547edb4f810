/*
 * Names the three routes that a login message can be tied to.
 */
package com.belretix.selfmediastats.ui

internal enum class DefaultLoginMessageRoute { Entry, Phone, Password }
