/*
 * Plugs XPatient conversion into Gson by forwarding each write to XTypeJsonWriteAptater.write and
 * each read to XTypeJsonReadAptater.readXPatient.
 */
package ca.ralvivio.ofys.util.json;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class XPatientJsonTypeAdapter extends TypeAdapter<XPatient> {

    /**
     * Any IOException thrown by the helper passes straight back to Gson.
     */
    @Override
    public void write(final JsonWriter out, final XPatient value) throws IOException {
        XTypeJsonWriteAptater.write(out, value);
    }

    @Override
    public XPatient read(final JsonReader in) throws IOException {
        return XTypeJsonReadAptater.readXPatient(in);
    }



}
