package dev.ipf.whitenoise.android.ui

/**
 * One parsed markdown link destination and its effective authority, if any.
 */
internal data class ParsedOpenableMarkdownLink(
    val destination: String,
    val effectiveAuthority: String?,
)
