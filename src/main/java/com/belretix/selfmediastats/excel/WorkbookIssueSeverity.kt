/*
 * Severity levels for a WorkbookIssue, either Warning or Blocking.
 */
package com.belretix.selfmediastats.excel

enum class WorkbookIssueSeverity { Warning, Blocking }
