/*
 * Gson adapter that writes an NIU as an object {"oid": ..., "value": ...} and reads such an object
 * back. The two fields may come in any order. getNIU then picks the concrete NIU type from the oid
 * string. getNIU is public and static, so callers can also use it directly with a target class
 * that limits which type may be returned.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.dsq.domain.College;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NAS;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_COLLEGE;
import ca.ralvivio.dsq.domain.NIU_I;
import ca.ralvivio.dsq.domain.NIU_IPC;
import ca.ralvivio.dsq.domain.NIU_LDS;
import ca.ralvivio.dsq.domain.NIU_LDS_MSSS;
import ca.ralvivio.dsq.domain.NIU_LDS_RAMQ;
import ca.ralvivio.dsq.domain.NIU_LDS_RAMQ_FACTURATION;
import ca.ralvivio.dsq.domain.NIU_ODS;
import ca.ralvivio.dsq.domain.NIU_RAMQ;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.domain.OtherNIU;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NiuJsonTypeAdapter extends TypeAdapter<NIU> {

	@Override
	public void write(JsonWriter out, NIU value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("oid");
			out.value(value.oid());
			out.name("value");
			out.value(value.value());
			out.endObject();
		}
	}

	@Override
	public NIU read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		// A field missing from the object stays null, which makes getNIU return null.
		String oid = null;
		String value = null;
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			if ("oid".equals(name)) {
				oid = in.nextString();
			} else if ("value".equals(name)) {
				value = in.nextString();
			} else {
				// Unknown keys are skipped so that extra fields in the object do not break
				// parsing.
				in.skipValue();
			}
		}
		in.endObject();

		// A null target class lets any matching subtype be returned.
		return getNIU(oid, value, null);
	}

	/**
	 * Tests the oid against a fixed chain of strings, in order. A branch is taken only when its
	 * oid matches and returnThisClassTypeOrNull is either null or that branch's class. If the
	 * class rules out the matching branch, no later literal can match, so the chain falls to the
	 * College loop and the OtherNIU fallback. Example: oid "2.16.124.10.101.1.60.100" with
	 * NAS.class returns null, but with OtherNIU.class it returns an OtherNIU.
	 */
	public static NIU getNIU(String oid, String value, Class<? extends NIU> returnThisClassTypeOrNull) {
		if ((oid != null) && (value != null)) {
			if (oid.equals("2.16.124.10.101.1.60.100")
					&& ((returnThisClassTypeOrNull == null) || NAM.class.equals(returnThisClassTypeOrNull))) {
				return new NAM(value);
			} else if (oid.equals("2.16.840.1.113883.4.272")
					&& ((returnThisClassTypeOrNull == null) || NAS.class.equals(returnThisClassTypeOrNull))) {
				return new NAS(value);
			}

			else if ((oid.equals("2.16.840.1.113883.3.40.2.3") || oid.equals("2.16.840.1.113883.3.40.6.2")
					|| oid.equals("2.16.840.1.113883.4.277"))
					&& ((returnThisClassTypeOrNull == null) || NIU_I.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_I(value);
			} else if (oid.equals("2.16.840.1.113883.4.273") && ((returnThisClassTypeOrNull == null)
					|| NIU_LDS.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_LDS(value);
			}

			else if ((oid.equals("2.16.840.1.113883.4.56") || oid.equals("2.16.124.10.101.1.60.4.1.10.5.5"))
					&& ((returnThisClassTypeOrNull == null) || NIU_U.class.equals(returnThisClassTypeOrNull))) {
				// These oids, when the type is null or NIU_U, produce an OtherNIU that keeps the
				// original oid.
				return new OtherNIU(value, oid);
			} else if (oid.equals("2.16.124.10.101.1.60.105")
					&& ((returnThisClassTypeOrNull == null) || NIU_RAMQ.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_RAMQ(value);
			} else if (oid.equals("2.16.840.1.113883.3.40.2.8")
					&& ((returnThisClassTypeOrNull == null) || NIU_IPC.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_IPC(value);
			} else if (oid.equals("2.16.840.1.113883.4.274")
					&& ((returnThisClassTypeOrNull == null) || NIU_ODS.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_ODS(value);
			} else if (oid.equals("2.16.124.10.101.1.60.101") && ((returnThisClassTypeOrNull == null)
					|| NIU_LDS_MSSS.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_LDS_MSSS(value);
			} else if (oid.equals("2.16.124.10.101.1.60.104") && ((returnThisClassTypeOrNull == null)
					|| NIU_LDS_RAMQ.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_LDS_RAMQ(value);
			} else if (oid.equals("2.16.124.10.101.1.60.103") && ((returnThisClassTypeOrNull == null)
					|| NIU_LDS_RAMQ_FACTURATION.class.equals(returnThisClassTypeOrNull))) {
				return new NIU_LDS_RAMQ_FACTURATION(value);
			} else {
				// College codes are checked only after none of the fixed oids above has been
				// taken.
				for (College college : College.values()) {
					if (oid.equals(college.codeOID)
							&& ((returnThisClassTypeOrNull == null)
									|| NIU_COLLEGE.class.equals(returnThisClassTypeOrNull))) {
						return new NIU_COLLEGE(college, value);
					}
				}
				// Fallback for an oid with no known mapping. It keeps the oid, so write() emits
				// the same pair again.
				if ((returnThisClassTypeOrNull == null) || OtherNIU.class.equals(returnThisClassTypeOrNull)) {
					return new OtherNIU(value, oid);
				}
			}

		}
		// Reached when the oid or value is null, or when the requested class excludes every
		// candidate.
		return null;
	}

}
