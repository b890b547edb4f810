/*
 * Names where an information field's label is placed; Outside is the only value.
 */
package com.belretix.selfmediastats.ui

enum class InformationFieldLabelPlacement {
    Outside
}
