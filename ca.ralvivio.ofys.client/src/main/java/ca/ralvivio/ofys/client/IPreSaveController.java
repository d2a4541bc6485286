/*
 * Keeps unsaved encounters and arbitrary tagged objects keyed by an integer, with lookups, removal
 * by tag, per-patient encounter deletion and disposal.
 */
package ca.ralvivio.ofys.client;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;

import java.util.List;

public interface IPreSaveController {

    /**
     * Predefined tag value for use with the tag-based methods.
     */
    String XFORM = "XFORM";

    List<Integer> getAllEncountersPatientId();

    List<CEncounter> getAllEncounters();

    CEncounter getEncounterByPatient(Integer key);

    void saveOrUpdate(String tag, Integer key, Object object);

    void removeByTag(String tag, Integer key);

    Object getByTag(String tag, Integer key);

    void deleteEncountersByPatient(Integer key);

    void addModifiedEncounter(CEncounter encounter);

    void dispose();
}
