/*
 * Checks, under Robolectric, the mapper and toContent extensions that turn character, club and
 * list-query data into UI models such as Content. It also checks the generated selections of the
 * anime and manga list queries. Data objects are built by hand, mapped, and compared with whole
 * expected values. Paged inputs go through the private items helper, which presents a PagingData
 * and reads back its snapshot.
 */
package org.cyvolor.shikiapp

import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.EnumType
import com.apollographql.apollo.api.getOrThrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.cyvolor.shikiapp.generated.CharacterListQuery
import org.cyvolor.shikiapp.generated.CharacterQuery
import org.cyvolor.shikiapp.generated.selections.AnimeListQuerySelections
import org.cyvolor.shikiapp.generated.selections.MangaListQuerySelections
import org.cyvolor.shikiapp.models.data.BasicInfo
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.Image
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.ui.mappers.mapper
import org.cyvolor.shikiapp.models.ui.mappers.toContent
import org.cyvolor.shikiapp.utils.ResourceText.StaticString
import org.cyvolor.shikiapp.utils.ResourceText.StringResource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.cyvolor.shikiapp.models.data.Character as CharacterData
import org.cyvolor.shikiapp.models.data.Club as ClubData

@RunWith(RobolectricTestRunner::class)
class MappersTest {
    /**
     * Expected season for entries that have none: the blank string resource, not an empty
     * StaticString. The club content below expects StaticString("") instead.
     */
    private val blank = StringResource(R.string.blank)

    /**
     * Turns a PagingData into its item list. A presenter collects it inside runBlocking and its
     * snapshot is read at once. The collecting job is then cancelled, so runBlocking, which waits
     * for its children, can return.
     */
    private fun <T : Any> PagingData<T>.items(): List<T> = runBlocking {
        // The event callback is left empty because only snapshot() is read.
        val presenter = object : PagingDataPresenter<T>(Dispatchers.Unconfined) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
        }
        // Dispatchers.Unconfined starts the collection immediately on the calling thread, before
        // the next line runs.
        val job = launch(Dispatchers.Unconfined) { presenter.collectFrom(this@items) }
        presenter.snapshot().items.also { job.cancel() }
    }

    @Test
    fun characterMapsTitlesSeasonsVoiceActorsAndLists() {
        val character = CharacterData(
            id = 1,
            name = "Spike",
            descriptionHTML = "<b>Bounty</b> hunter",
            animes = listOf(
                BasicInfo(1, "Bebop", "", Image("a.jpg"), "tv", "1998-04-03"),
                BasicInfo(2, "Knockin", "Двери", kind = "cm", releasedOn = "2001-09-01"),
            ),
            mangas = listOf(BasicInfo(3, "Shooting", kind = "manga")),
            seyu = listOf(BasicInfo(4, "Koichi", "Коити")),
        ).mapper(CharacterQuery.Data.Character(CharacterQuery.Data.Character.Poster("p.jpg")), emptyFlow())

        // The HTML tags of descriptionHTML are dropped from the text.
        assertEquals("Bounty hunter", character.description.text)
        assertEquals("p.jpg", character.poster)
        // Each anime takes its second name when that is non-empty, else the first: "Bebop" with ""
        // gives Bebop. Kind cm maps to the same kind_tv string as tv. For tv, the release date
        // 1998-04-03 becomes the season Весна 1998, while the cm entry from 2001-09-01 shows only
        // the year. A missing image gives an empty poster.
        assertEquals(
            listOf(
                Content("1", "Bebop", R.string.kind_tv, StaticString("Весна 1998"), "a.jpg"),
                Content("2", "Двери", R.string.kind_tv, StaticString("2001"), ""),
            ),
            character.animes,
        )
        // Mangas get the text_manga kind and, without a release date, the blank season.
        assertEquals(Content("3", "Shooting", R.string.text_manga, blank, ""), character.mangas.single())
        // Voice actors get the blank kind resource and their second name.
        assertEquals(Content("4", "Коити", R.string.blank, blank, ""), character.seyu.single())
        // A list-query character with null fields maps to a blank kind, a blank season and an
        // empty image.
        assertEquals(
            Content("5", "Faye", R.string.blank, blank, ""),
            CharacterListQuery.Data.Character("5", "Faye", null, null).mapper(),
        )
        // A paged BasicInfo list maps item by item, with the same second-name-first rule and the
        // image's first field as the picture.
        assertEquals(
            listOf(Content("6", "Джет", R.string.blank, blank, "j.jpg")),
            PagingData.from(listOf(BasicInfo(6, "Jet", "Джет", Image("j.jpg")))).toContent().items(),
        )
    }

    @Test
    fun clubMapsDataAndContent() {
        // Positional arguments in the order the assertion below lines them up: id 7, name, logo,
        // topic id 3, description HTML, censored flag and the two policies.
        val data = ClubData(7, "Клуб", Image("o.png"), 3, "<i>Про</i> аниме", true, "free", "members")
        // All eight flow arguments are empty because only scalar fields are checked.
        val club = data.mapper(emptyFlow(), emptyFlow(), emptyFlow(), emptyFlow(), emptyFlow(), emptyFlow(), emptyFlow(), emptyFlow())
        // All fields are compared in one list, so a mismatch shows the whole row. The description
        // loses its HTML tags, as for characters.
        assertEquals(listOf(7L, 3L, "Клуб", "o.png", "Про аниме", true, "free", "members"),
            listOf(club.id, club.topicId, club.name, club.logo, club.description.text, club.isCensored, club.joinPolicy, club.commentPolicy))
        // Club content gets StaticString("") as season and an empty image even though the logo is
        // given positionally. ClubBasic below sets Image.main by name and gets it as the image.
        assertEquals(Content("7", "Клуб", R.string.blank, StaticString(""), ""), data.toContent())
        assertEquals(
            listOf(Content("8", "Другой", R.string.blank, StaticString(""), "m.png")),
            PagingData.from(listOf(ClubBasic(8, "Другой", Image(main = "m.png")))).toContent().items(),
        )
    }

    @Test
    fun listQuerySelectionsBindArgumentsToTheirVariables() {
        // The same checks run for both list queries: root field name, its type name, argument
        // binding, and the enum type of kind.
        listOf(
            Triple(AnimeListQuerySelections.__root, "animes", "AnimeKindEnum"),
            Triple(MangaListQuerySelections.__root, "mangas", "MangaKindEnum"),
        ).forEach { (root, name, kind) ->
            val field = root.single() as CompiledField
            assertEquals(name, field.name)
            // The type name follows from the field name: animes drops its last letter and is
            // capitalised to Anime.
            assertEquals(name.dropLast(1).replaceFirstChar { it.uppercase() }, field.type.rawType().name)
            field.arguments.forEach {
                // getOrThrow fails the test if an argument's value is absent. Every argument must
                // be either a variable named like the argument itself or the fixed literal
                // censored = false.
                when (val value = it.value.getOrThrow()) {
                    is CompiledVariable -> assertEquals(it.definition.name, value.name)
                    else -> assertEquals("censored" to false, it.definition.name to value)
                }
            }
            // single fails if the selection set has no kind field or more than one.
            val kindType = field.selections.filterIsInstance<CompiledField>().single { it.name == "kind" }.type
            assertEquals(kind, (kindType as EnumType).name)
        }
    }
}
