/*
 * Turns a suspend fetch-by-page function into a Paging 3 source, so screens can load lists lazily;
 * a thrown exception becomes a load error instead of a crash.
 */
package org.cyvolor.shikiapp.network

import androidx.paging.PagingSource
import androidx.paging.PagingState

/**
 * Pages of an API list by page number from 1; a page shorter than Api.LIMIT is the last.
 */
class PagedSource<T : Any>(private val fetch: suspend (page: Int) -> List<T>) : PagingSource<Int, T>() {
    /**
     * Returning null makes every refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        val page = params.key ?: 1
        val items = fetch(page)
        LoadResult.Page(items, null, if (items.size < Api.LIMIT) null else page + 1)
    } catch (e: Exception) {
        LoadResult.Error(e)
    }
}
