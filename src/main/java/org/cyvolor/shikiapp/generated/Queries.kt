/*
 * Hold the shape of the character query responses that the app reads. One query gives a single
 * character with its full-size poster URL; the other gives a list of characters, each with an id,
 * names and the poster's main URL.
 */
package org.cyvolor.shikiapp.generated

/**
 * The response data of the character queries, as far as the mappers read it.
 */
class CharacterQuery {
    data class Data(val character: Character?) {
        data class Character(val poster: Poster?) {
            data class Poster(val originalUrl: String)
        }
    }
}

/**
 * russian and poster may be absent, so readers need a fallback for either.
 */
class CharacterListQuery {
    data class Data(val characters: List<Character>) {
        data class Character(val id: String, val name: String, val russian: String?, val poster: Poster?) {
            data class Poster(val mainUrl: String)
        }
    }
}
