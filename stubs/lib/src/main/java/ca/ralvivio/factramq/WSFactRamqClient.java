/* Stand-in for the maker's outside library ca.ralvivio.factramq (not published): only what this program calls. */
package ca.ralvivio.factramq;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Client of the RAMQ billing web service. Each call is an HTTP POST to the service URL followed
 * by the operation name, with the arguments as a JSON object; the reply is the JSON of the result.
 * A call that fails is logged and gives null (false for the add operations).
 */
public class WSFactRamqClient {

	private static final Logger logger = Logger.getLogger(WSFactRamqClient.class.getName());
	private static final int TIMEOUT_MS = 30000;
	private static final Map<String, WSFactRamqClient> instances = new ConcurrentHashMap<String, WSFactRamqClient>();

	private final String url;
	private final Gson gson = new Gson();

	protected WSFactRamqClient(final String url) {
		this.url = url.endsWith("/") ? url : url + "/";
	}

	/** The client of the service at url (one per URL). */
	public static WSFactRamqClient getInstance(final String url) {
		return instances.computeIfAbsent(url, WSFactRamqClient::new);
	}

	public Boolean addCodeModMd(final String noAgence, final String noProf, final List<AutoCode> lstCodeAuto,
			final List<AutoMod> lstModAuto) {
		final Map<String, Object> args = args(noAgence, noProf);
		args.put("lstAutoCode", lstCodeAuto);
		args.put("lstAutoMod", lstModAuto);
		return Boolean.TRUE.equals(call("addCodeModMd", args, Boolean.class));
	}

	public Boolean addFacturationRamq(final String noAgence, final String noProf, final FacturationP facturation) {
		final Map<String, Object> args = args(noAgence, noProf);
		args.put("facturation", facturation);
		return Boolean.TRUE.equals(call("addFacturationRamq", args, Boolean.class));
	}

	public List<FacturationP> getFacturationRamq(final String noAgence, final String noProf) {
		return call("getFacturationRamq", args(noAgence, noProf), new TypeToken<List<FacturationP>>() {
		}.getType());
	}

	public CodeModAuto getCodeModMd(final String noAgence, final String noProf, final Integer dateFact, final Integer idAppt) {
		final Map<String, Object> args = args(noAgence, noProf);
		args.put("dateFact", dateFact);
		args.put("idAppointment", idAppt);
		return call("getCodeModMd", args, CodeModAuto.class);
	}

	public FacturationP getFacturationAppointment(final String noAgence, final String noProf, final Integer dateFact,
			final Integer idAppt) {
		final Map<String, Object> args = args(noAgence, noProf);
		args.put("dateFact", dateFact);
		args.put("idAppointment", idAppt);
		return call("getFacturationAppointment", args, FacturationP.class);
	}

	private static Map<String, Object> args(final String noAgence, final String noProf) {
		final Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("noAgence", noAgence);
		args.put("noProf", noProf);
		return args;
	}

	private <T> T call(final String operation, final Map<String, Object> args, final Type resultType) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(this.url + operation).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(this.gson.toJson(args).getBytes(StandardCharsets.UTF_8));
			}
			final int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + this.url + operation);
			}
			try (InputStream in = connection.getInputStream()) {
				final String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				return this.gson.fromJson(json, resultType);
			}
		} catch (final IOException | RuntimeException e) {
			logger.log(Level.WARNING, "RAMQ billing service call " + operation + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
