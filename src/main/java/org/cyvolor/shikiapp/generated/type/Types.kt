/*
 * Describe the GraphQL schema to the Apollo runtime: object types by name, and scalars with the
 * Kotlin class their values are read as. They also cover the two kind enums with their wire values
 * and the argument definitions of the root query's animes and mangas fields. Each companion value
 * is built once, when its class is first used, and is then shared by every query that refers to
 * it.
 */
package org.cyvolor.shikiapp.generated.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.CustomScalarType
import com.apollographql.apollo.api.EnumType
import com.apollographql.apollo.api.ObjectType

/**
 * Schema types that the list queries' selection trees name.
 */
class Anime {
    companion object {
        /**
         * Only the name is given, so the type carries no other settings.
         */
        val type: ObjectType = ObjectType.Builder(name = "Anime").build()
    }
}

class Manga {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Manga").build()
    }
}

class Poster {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Poster").build()
    }
}

class IncompleteDate {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "IncompleteDate").build()
    }
}

class GraphQLID {
    companion object {
        /**
         * ID values are read as plain Kotlin strings, like String below.
         */
        val type: CustomScalarType = CustomScalarType("ID", "kotlin.String")
    }
}

class GraphQLString {
    companion object {
        val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
    }
}

class ISO8601Date {
    companion object {
        /**
         * ISO8601Date is declared with kotlin.Any as its Kotlin class, so its values are not typed
         * as dates here.
         */
        val type: CustomScalarType = CustomScalarType("ISO8601Date", "kotlin.Any")
    }
}

enum class AnimeKindEnum(val rawValue: String) {
    /**
     * Each rawValue equals its constant's name and is the value sent and received.
     */
    tv("tv"), movie("movie"), ova("ova"), ona("ona"), special("special"), music("music");

    companion object {
        /**
         * The EnumType lists the raw values in declaration order, tv first and music last.
         */
        val type: EnumType = EnumType("AnimeKindEnum", entries.map { it.rawValue })
    }
}

enum class MangaKindEnum(val rawValue: String) {
    /**
     * light_novel and one_shot keep the underscore in both the constant and the raw value.
     */
    manga("manga"), manhwa("manhwa"), manhua("manhua"), light_novel("light_novel"), novel("novel"),
    one_shot("one_shot"), doujin("doujin");

    companion object {
        val type: EnumType = EnumType("MangaKindEnum", entries.map { it.rawValue })
    }
}

/**
 * The root type and the arguments of its animes and mangas fields.
 */
class Query {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Query").build()

        /**
         * The animes and mangas fields each get their own set of argument definitions. The mangas
         * set has no censored, duration or rating.
         */
        val __animes_censored = argument("censored")
        val __animes_duration = argument("duration")
        val __animes_genre = argument("genre")
        val __animes_kind = argument("kind")
        val __animes_limit = argument("limit")
        val __animes_order = argument("order")
        val __animes_page = argument("page")
        val __animes_rating = argument("rating")
        val __animes_score = argument("score")
        val __animes_search = argument("search")
        val __animes_season = argument("season")
        val __animes_status = argument("status")

        val __mangas_genre = argument("genre")
        val __mangas_kind = argument("kind")
        val __mangas_limit = argument("limit")
        val __mangas_order = argument("order")
        val __mangas_page = argument("page")
        val __mangas_score = argument("score")
        val __mangas_search = argument("search")
        val __mangas_season = argument("season")
        val __mangas_status = argument("status")

        /**
         * Builds a definition from the name alone, with no other settings.
         */
        private fun argument(name: String) = CompiledArgumentDefinition.Builder(name).build()
    }
}
