/*
 * Marks a field as untouched, or as changed to a new value.
 */
package com.belretix.selfmediastats.ui

sealed interface ProjectEditorChange<out T> {
    data object Unchanged : ProjectEditorChange<Nothing>

    data class Changed<out T>(val value: T) : ProjectEditorChange<T>
}
