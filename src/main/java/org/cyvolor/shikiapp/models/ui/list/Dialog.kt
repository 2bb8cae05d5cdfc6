package org.cyvolor.shikiapp.models.ui.list

/**
 * One row of the conversation list (the partner and the latest text) or one message (its author
 * and text).
 */
data class Dialog(val userId: Long, val name: String, val text: String)
