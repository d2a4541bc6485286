/*
 * Serializable holder for one page of results: page and perPage are fixed at construction, while
 * totalCount and items are public fields filled in later. toString prints the item count, not the
 * items.
 */
package ca.ralvivio.ofys.util;

import java.io.Serializable;
import java.util.List;

public class PaginatedResult<T extends Serializable> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int totalCount;

	public final int page;
	public final int perPage;

	public List<T> items;

	public PaginatedResult(int page, int perPage)
	{
		this.page = page;
		this.perPage = perPage;
	}

	@Override
	public String toString()
	{
		return "PaginatedResult [totalCount=" + totalCount + ", page=" + page + ", perPage=" + perPage + ", items="
				+ (items == null ? "null" : items.size()) + "]";
	}
}
