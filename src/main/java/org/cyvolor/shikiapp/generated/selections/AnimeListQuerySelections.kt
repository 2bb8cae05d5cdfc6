/*
 * Declares, as Apollo compiled selections, the field tree that the anime list query requests: a
 * root `animes` field with its argument bindings, the fields of each anime, and a poster
 * sub-selection. Each nested list is a private value that its parent field attaches through
 * `selections`, so the shape runs from root to anime fields to poster fields. Object properties
 * initialize top to bottom, so each child list is declared above the list that refers to it.
 */
package org.cyvolor.shikiapp.generated.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import org.cyvolor.shikiapp.generated.type.Anime
import org.cyvolor.shikiapp.generated.type.AnimeKindEnum
import org.cyvolor.shikiapp.generated.type.GraphQLID
import org.cyvolor.shikiapp.generated.type.GraphQLString
import org.cyvolor.shikiapp.generated.type.Poster
import org.cyvolor.shikiapp.generated.type.Query

object AnimeListQuerySelections {
    /**
     * The poster itself is nullable on an anime, but when it is present both URLs are declared
     * non-null, so a poster missing either one does not match this shape.
     */
    private val poster: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "originalUrl",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "mainUrl",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Only id and name are non-null here; russian, kind, season and poster may each come back null
     * for any entry.
     */
    private val animes: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "name",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "russian",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "kind",
            type = AnimeKindEnum.type
        ).build(),
        CompiledField.Builder(
            name = "season",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "poster",
            type = Poster.type
        ).selections(poster).build()
    )

    /**
     * The type reads from the inside out: each Anime is non-null, and the list holding them is
     * also non-null, so a result with no matches is an empty list rather than null. Every argument
     * except censored is bound to the operation variable of the same name. Censored is fixed to
     * the literal false, so callers cannot change it through variables.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "animes",
            type =
                Anime.type.notNull().list().notNull()
        ).arguments(listOf(
            CompiledArgument.Builder(
                Query.__animes_censored).value(false).build(),
            CompiledArgument.Builder(
                Query.__animes_duration).value(CompiledVariable("duration")).build(),
            CompiledArgument.Builder(
                Query.__animes_genre).value(CompiledVariable("genre")).build(),
            CompiledArgument.Builder(
                Query.__animes_kind).value(CompiledVariable("kind")).build(),
            CompiledArgument.Builder(
                Query.__animes_limit).value(CompiledVariable("limit")).build(),
            CompiledArgument.Builder(
                Query.__animes_order).value(CompiledVariable("order")).build(),
            CompiledArgument.Builder(
                Query.__animes_page).value(CompiledVariable("page")).build(),
            CompiledArgument.Builder(
                Query.__animes_rating).value(CompiledVariable("rating")).build(),
            CompiledArgument.Builder(
                Query.__animes_score).value(CompiledVariable("score")).build(),
            CompiledArgument.Builder(
                Query.__animes_search).value(CompiledVariable("search")).build(),
            CompiledArgument.Builder(
                Query.__animes_season).value(CompiledVariable("season")).build(),
            CompiledArgument.Builder(
                Query.__animes_status).value(CompiledVariable("status")).build()
        )).selections(animes).build()
    )
}
