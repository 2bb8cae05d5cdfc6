/*
 * Describes the manga list query in Apollo's compiled-selection form: a root `mangas` field with
 * its argument bindings, the fields of each manga, and two nested sub-selections for the release
 * date and the poster. Each private list is attached to its parent through `selections`. Because
 * object properties initialize in declaration order, every child list appears before the parent
 * list that uses it.
 */
package org.cyvolor.shikiapp.generated.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import org.cyvolor.shikiapp.generated.type.GraphQLID
import org.cyvolor.shikiapp.generated.type.GraphQLString
import org.cyvolor.shikiapp.generated.type.ISO8601Date
import org.cyvolor.shikiapp.generated.type.IncompleteDate
import org.cyvolor.shikiapp.generated.type.Manga
import org.cyvolor.shikiapp.generated.type.MangaKindEnum
import org.cyvolor.shikiapp.generated.type.Poster
import org.cyvolor.shikiapp.generated.type.Query

object MangaListQuerySelections {
    /**
     * Only the date is kept. It is nullable inside an IncompleteDate that is itself nullable, so
     * either level can be absent.
     */
    private val airedOn: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "date",
            type = ISO8601Date.type
        ).build()
    )

    /**
     * This is the same poster shape as the anime query's: both URLs are non-null whenever the
     * poster object is present.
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
     * Unlike the anime selection there is no season field; the release timing comes through
     * airedOn instead. Only id and name are non-null.
     */
    private val mangas: List<CompiledSelection> = listOf(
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
            type = MangaKindEnum.type
        ).build(),
        CompiledField.Builder(
            name = "airedOn",
            type = IncompleteDate.type
        ).selections(airedOn).build(),
        CompiledField.Builder(
            name = "poster",
            type = Poster.type
        ).selections(poster).build()
    )

    /**
     * This root field returns a non-null list of non-null Manga. All nine arguments are bound to
     * operation variables of the same name. Unlike the anime query, there is no fixed censored
     * argument and no duration or rating argument.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "mangas",
            type =
                Manga.type.notNull().list().notNull()
        ).arguments(listOf(
            CompiledArgument.Builder(
                Query.__mangas_genre).value(CompiledVariable("genre")).build(),
            CompiledArgument.Builder(
                Query.__mangas_kind).value(CompiledVariable("kind")).build(),
            CompiledArgument.Builder(
                Query.__mangas_limit).value(CompiledVariable("limit")).build(),
            CompiledArgument.Builder(
                Query.__mangas_order).value(CompiledVariable("order")).build(),
            CompiledArgument.Builder(
                Query.__mangas_page).value(CompiledVariable("page")).build(),
            CompiledArgument.Builder(
                Query.__mangas_score).value(CompiledVariable("score")).build(),
            CompiledArgument.Builder(
                Query.__mangas_search).value(CompiledVariable("search")).build(),
            CompiledArgument.Builder(
                Query.__mangas_season).value(CompiledVariable("season")).build(),
            CompiledArgument.Builder(
                Query.__mangas_status).value(CompiledVariable("status")).build()
        )).selections(mangas).build()
    )
}
