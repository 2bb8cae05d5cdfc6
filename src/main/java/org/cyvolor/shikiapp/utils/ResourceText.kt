/*
 * Computes season text for a release date and returns it as ResourceText, so UI code can resolve a
 * resource id and show a plain string in the same way.
 */
package org.cyvolor.shikiapp.utils

import org.cyvolor.shikiapp.R

/**
 * Text that is either a string resource, resolved where it is shown, or a ready string.
 */
sealed class ResourceText {
    data class StringResource(val id: Int) : ResourceText()
    data class StaticString(val value: String) : ResourceText()
}

/**
 * The season and year of a release date ("2020-04-05") for kinds that air by season, the year
 * alone for the other kinds, and a blank resource without a date.
 */
fun String?.getSeason(kind: String?): ResourceText {
    if (isNullOrEmpty()) return ResourceText.StringResource(R.string.blank)
    val year = substringBefore('-')
    val month = split('-').getOrNull(1)?.toIntOrNull()
    if (kind != "tv" || month == null) return ResourceText.StaticString(year)
    // Each season spans three months. Month 4 gives index (4 - 1) / 3 = 1, so "2020-04-05" becomes
    // "Весна 2020", and month 12 gives index 3.
    return ResourceText.StaticString("${listOf("Зима", "Весна", "Лето", "Осень")[(month - 1) / 3]} $year")
}
