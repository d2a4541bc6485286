/*
 * Pairs a patient with an encounter so that both can be passed around as one request object.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;

public class CEncounterRequest {

    public CPatient      patient;
    public CEncounter encounter;
}
