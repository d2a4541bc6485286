/*
 * Filters a list by several query parts. search keeps each item, in its original order, for which
 * criteria returns true for at least one part, adding it only once. Subclasses supply criteria;
 * the base version prints an error and rejects every item.
 */
package ca.ralvivio.ofys.ui.dashboard.controller;

import java.util.ArrayList;
import java.util.List;

public class Search<T>
{
    private List<T> searchList;
    private String[] query;

    public Search(String[] query, List<T> searchList)
    {
        this.query = query;
        this.searchList = searchList;
    }
    
    public List<T> search()
    {
        List<T> filtered = new ArrayList<T>();
        boolean matchfound = false;
        for (T searchItem : this.searchList)
        {
            matchfound = false;
            // Stopping at the first matching part prevents duplicates, and an empty query array
            // gives an empty result.
            for (int i =0 ; i < this.query.length && !matchfound; i++)
            {
                if (criteria(searchItem, this.query[i]))
                {
                    filtered.add(searchItem);
                    matchfound = true;
                }
            }
        }
        return filtered;
    }
    
    //Must be override
    public boolean criteria(T object, String querypart)
    {
        System.out.println("Error : Undefined search criteria for " + object.getClass().getName());
        return false;
    }    
}
