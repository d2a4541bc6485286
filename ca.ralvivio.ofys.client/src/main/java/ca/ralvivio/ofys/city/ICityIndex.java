/*
 * Contract for looking up provinces by country code and cities by search criteria, with a dispose
 * hook to release the index.
 */
package ca.ralvivio.ofys.city;

import java.util.List;

public interface ICityIndex {

    enum ORDERING {
        QC, NB
    }

    List<Province> findProvinces(String countryCode) throws Exception;

    List<City> findCities(FindCityCriteria criteria) throws Exception;

    void dispose();
}
