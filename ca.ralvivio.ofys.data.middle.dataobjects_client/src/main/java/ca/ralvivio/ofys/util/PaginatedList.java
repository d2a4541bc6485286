package ca.ralvivio.ofys.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for pagination of big collections.
 */
public class PaginatedList {

	/**
	 * Get a page of a list.
	 *
	 * @param <T>
	 *            literal type of the elements of the list
	 * @param list
	 *            list to paginate
	 * @param pageNumber
	 *            page to get (starts with 1). The associated list may be empty if no items are for this page.
	 * @param nbItemsPerPage
	 *            number of items per page
	 * @return the associated list page
	 */
	public static <T> List<T> getPage(List<T> list, int pageNumber, int nbItemsPerPage) {
		return getPage(list, pageNumber, nbItemsPerPage, 0);
	}

	/**
	 * Get a page of a list after an offset.<br>
	 * If called with pageNumber==1 and offset==0 and all items fit in one page, we return the original list. 'list.subList' is called otherwise.
	 *
	 * @param <T>
	 *            literal type of the elements of the list
	 * @param list
	 *            list to paginate
	 * @param pageNumber
	 *            page to get (starts with 1). The associated list may be empty if no items are for this page.
	 * @param nbItemsPerPage
	 *            number of items per page
	 * @param offset
	 *            offset to apply; must be >= 0. An offset past the list end gives an empty page.
	 * @return the associated list page
	 */
	public static <T> List<T> getPage(List<T> list, int pageNumber, int nbItemsPerPage, int offset) {
		if (pageNumber <= 0) {
			throw new IllegalArgumentException("pageNumber should be >= 1");
		}
		if (nbItemsPerPage <= 0) {
			throw new IllegalArgumentException("nbItemsPerPage should be > 0");
		}

		if (offset < 0) {
			throw new IllegalArgumentException("offset should be >= 0");
		}

		List<T> pageItems;
		int size = list.size();
		if (size == 0) {
			// An empty input list is returned as is for every page number.
			pageItems = list;
		} else {
			if (offset >= size) {
				// offset after the list end
				pageItems = Collections.emptyList();
			} else if (nbItemsPerPage >= size) {
				if (pageNumber == 1) {
					if (offset > 0) {
						pageItems = list.subList(offset, size);
					} else {
						pageItems = list;
					}
				} else {
					pageItems = Collections.emptyList();
				}
			} else {
				// Example: size 25, offset 3, 10 per page gives count 22, which is 2 full pages
				// plus 2 items, so nbPage is 3. Page 3 is then subList(23, 25).
				int count = size - offset;
				int lastPageItemCount = count % nbItemsPerPage;
				int nbPage = count / nbItemsPerPage;
				if (lastPageItemCount > 0) {
					nbPage++;
				}
				// Only one page remains after the offset and page 1 is asked: return the input
				// itself, or its tail when there is an offset. A later page is empty (below).
				if (nbPage == 1 && pageNumber == 1) {
					if (offset > 0) {
						pageItems = list.subList(offset, size);
					} else {
						pageItems = list;
					}
				} else if (pageNumber > nbPage) {
					pageItems = Collections.emptyList();
				} else {
					// Math.min caps the bounds at size for the short last page.
					int start = Math.min(offset+(pageNumber - 1) * nbItemsPerPage, size);
					int end = Math.min(offset+(pageNumber * nbItemsPerPage), size);
					pageItems = list.subList(start, end);
				}
			}

		}
		return pageItems;
	}

	/**
	 * Get the pages of a paginated list.
	 *
	 * @param <T>
	 *            literal type of the elements of the list
	 * @param list
	 *            list to paginate
	 * @param nbItemsPerPage
	 *            number of items per page
	 * @return a list of pages
	 */
	public static <T> List<List<T>> getPages(List<T> list, int nbItemsPerPage) {
		if (nbItemsPerPage <= 0) {
			throw new IllegalArgumentException("nbItemsPerPage should be > 0");
		}

		List<List<T>> pages = new ArrayList<>();
		// Stops at the first empty page. Pages are subList views or the input itself, so they
		// share storage with the input list.
		for (int pageNumber = 1;; pageNumber++) {
			List<T> page = getPage(list, pageNumber, nbItemsPerPage);
			if (page.isEmpty()) {
				break;
			}
			pages.add(page);
		}

		return pages;
	}
}
