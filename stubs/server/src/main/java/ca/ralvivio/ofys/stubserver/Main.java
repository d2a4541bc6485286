/*
 * Stand-in for the clinic's records server (not part of this program): a small HTTP server on
 * 127.0.0.1 that answers the client's calls from in-memory data seeded by stubs/server/seed.json.
 */
package ca.ralvivio.ofys.stubserver;

import java.nio.file.Paths;

public final class Main
{
	private Main() {}

	/** Arguments: [port, default 8080] [seed file, default stubs/server/seed.json]. */
	public static void main(final String[] args) throws Exception
	{
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
		final StubServer server = StubServer.start(port, Records.load(Paths.get(seed)));
		System.out.println("stand-in records server on http://127.0.0.1:" + server.getPort() + "/");
	}
}
