/*
 * Jetty WebSocket endpoint that registers each connection in a static map keyed by the "u" query
 * parameter. Other code can then find a client through getInstances and push text to it with
 * sendMessage. Text received from the client is echoed back. Text content can be saved as files
 * under LibPlugin.OFYS_HOME and is tracked per socket; onWebSocketClose deletes those files and
 * unregisters the socket.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;
import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class SyraSocket extends WebSocketAdapter
{
	private static final Logger LOG = Log.getLogger(SyraSocket.class);

    
    private Session session;
    private RemoteEndpoint remote;
	private static Map<String, SyraSocket> instances = new ConcurrentHashMap<>();
	private String clientUid;
	/**
	 * Maps each name given to addFileLinkToSession to the file written for it; a repeated name
	 * overwrites the file and replaces the entry.
	 */
	private Map<String, File> linkedFiles = new ConcurrentHashMap<>();

	public static Map<String, SyraSocket> getInstances()
	{
		return instances;
	}
	
	public void sendMessage(final String message)
	{
		// Drops the message silently when the socket is not connected. The future from
		// sendStringByFuture is not kept, so the call does not wait for delivery.
		if (session != null && session.isOpen() && remote != null)
		{
			LOG.info("Sending message [{}]", message);
			remote.sendStringByFuture(message);
		}
	}
	
	public final String getClientUid()
	{
		return clientUid;
	}

	public final void setClientUid(final String clientUid)
	{
		this.clientUid = clientUid;
	}

	@Override
    public void onWebSocketClose(int statusCode, String reason)
    {
        this.session = null;
        this.remote = null;
		if (this.getClientUid() != null)
			instances.remove(this.getClientUid(), this);
		deleteFileLinkedToSession(null);
        LOG.info("WebSocket Close: {} - {}", statusCode, reason);
    }

    @Override
    public void onWebSocketConnect(Session session)
    {
		this.session = session;
		// 24 hours is 86,400,000 ms, which replaces the two-hour default that SyraSocketServlet
		// sets on the factory policy.
		this.session.setIdleTimeout(TimeUnit.HOURS.toMillis(24L));
		this.remote = this.session.getRemote();
		Map<String, List<String>> parameterMap = this.session.getUpgradeRequest().getParameterMap();

        LOG.info("WebSocket Connect: {}", session);
        LOG.info("clientUid: {}", parameterMap.get("u"));
		List<String> list = parameterMap.get("u");
		if (list != null && !list.isEmpty())
		{
			// Only the first "u" value is used, and a later connection with the same id overwrites
			// this one in the map.
			String uid = list.get(0);
			this.setClientUid(uid);
			instances.put(uid, this);
		}else {
			System.out.println("u est nul??? ");
		}
    }

    @Override
    public void onWebSocketError(Throwable cause)
    {
        LOG.warn("WebSocket Error", cause);
    }

    @Override
    public void onWebSocketText(String message)
    {
        if (session != null && session.isOpen() && remote != null)
        {
            LOG.info("Echoing back text message [{}]", message);
            remote.sendStringByFuture(message);
		}
	}

	public void addFileLinkToSession(String fileName, String data)
	{
		if (StringUtils.isNotEmpty(fileName) && StringUtils.isNotEmpty(data))
		{
			// The name is appended to OFYS_HOME with no separator added.
			File file = new File(LibPlugin.OFYS_HOME + fileName);
			if (!isInsideHome(file))
			{
				LOG.warn("Ignoring file outside of home folder [{}]", fileName);
				return;
			}
			InputStream is = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));

			FileUtil.saveToFile(file, is);
			linkedFiles.put(fileName, file);
		}
	}

	private static boolean isInsideHome(File file)
	{
		try
		{
			File base = new File(String.valueOf(LibPlugin.OFYS_HOME)).getCanonicalFile();
			File target = file.getCanonicalFile();
			// Canonical paths resolve ".." parts, and Path.startsWith compares whole name
			// elements. With home /data/ofys, the name /../x becomes /data/x and is refused, as is
			// a sibling such as /data/ofys2. The home folder itself is refused too, and any
			// IOException counts as outside.
			return target.toPath().startsWith(base.toPath()) && !target.equals(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public void deleteFileLinkedToSession(String fileName)
	{
		// An empty name deletes every file linked to this session
		if (StringUtils.isEmpty(fileName))
		{
			for (Map.Entry<String, File> entry : linkedFiles.entrySet())
			{
				if (entry.getValue() != null && entry.getValue().exists())
					entry.getValue().delete();
			}
			
			return;
		}
		
		// A name that was never linked deletes nothing, and entries stay in the map after their
		// file is deleted.
		File file = linkedFiles.get(fileName);

		if (file != null && file.exists())
			file.delete();

	}
}
