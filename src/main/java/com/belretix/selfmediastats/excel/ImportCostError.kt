/*
 * Enumerates two states: no error, or a template mismatch.
 */
package com.belretix.selfmediastats.excel

enum class ImportCostError {
    None,
    TemplateMismatch,
}
