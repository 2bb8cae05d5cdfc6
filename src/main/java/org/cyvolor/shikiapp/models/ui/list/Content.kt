/*
 * UI row model for one list entry: identifier, title, kind label resource, season text and poster
 * URL.
 */
package org.cyvolor.shikiapp.models.ui.list

import org.cyvolor.shikiapp.utils.ResourceText

data class Content(
    val id: String,
    val title: String,
    val kind: Int,
    val season: ResourceText,
    val poster: String
)
