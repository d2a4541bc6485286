/*
 * Shared base for the client accessors that reach the server over REST. It keeps the
 * RestfulClient, the session provider and the connection-info provider given at construction. From
 * these it builds URIs on the current server URL and creates the WebResource and WebBuilder
 * objects that subclasses post through. It also holds small converters that turn dates, enums,
 * maps and serializable objects into the forms sent to the server, and the context root shared by
 * every subclass path.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.restful.Response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.GZIPContentEncodingFilter;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public abstract class BaseAccessor {
  /**
   * Default root of the server paths; it is replaced at class load when the system property is
   * set, and subclasses read it each time they build a path.
   */
  public static String contextRoot = "ca.ralvivio.ofys.data.server.application.web.dataaccess";
  /**
   * Created once per accessor; attached to resources only while useGzipContentEncodingFilter is
   * true.
   */
  private GZIPContentEncodingFilter gzipContentEncodingFilter;
  private boolean useGzipContentEncodingFilter;
  private final RestfulClient restfulClient;
  private final ISessionProvider sessionProvider;
  private IConnectionInfoProvider connectionInfoProvider;

  static {
    final String value = System.getProperty("ca.ralvivio.ofys.server.url.contextRoot");
    if (value != null) {
      BaseAccessor.contextRoot = value;
    }
    // Created here with initial capacity 3 and shared by all accessors.
    BaseAccessor.lastConnexionTime = new ConcurrentHashMap<String, Long>(3);
  }

  public BaseAccessor(final RestfulClient restfulClient,
      final IConnectionInfoProvider connectionInfoProvider,
      final ISessionProvider sessionProvider) {
    this.restfulClient = restfulClient;
    this.sessionProvider = sessionProvider;
    this.connectionInfoProvider = connectionInfoProvider;
    this.gzipContentEncodingFilter = new GZIPContentEncodingFilter();
  }

  public void dispose() {
  }

  protected URI getSecureURI(final String path) {
    try {
      // The server URL is read on each call, so a changed connection is used by the next request.
      final URL url = this.connectionInfoProvider.get().getServerUrl();
      return new URI(url.getProtocol(), null, url.getHost(), url.getPort(), path, null, null);
    } catch (final URISyntaxException e) {
      // The checked URISyntaxException is rethrown unchecked so callers need no throws clause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds a map from alternating keys and values: "a", 1, "b", 2 gives {a=1, b=2}. A null array
   * gives null and an empty one an immutable empty map. An odd length or a null key throws
   * IllegalArgumentException, a non-String key throws ClassCastException, and a repeated key keeps
   * its last value.
   */
  protected static Map<String, Object> asMap(final Object... objects) {
    if (objects == null) {
      return null;
    }
    if (objects.length == 0) {
      return Collections.emptyMap();
    }
    if (objects.length % 2 != 0) {
      throw new IllegalArgumentException("array must contains values by pair String, Object");
    }
    final Map<String, Object> map = new HashMap<String, Object>(objects.length / 2);
    for (int i = 0; i < objects.length;) {
      final String key = (String) objects[i++];
      if (key == null) {
        throw new IllegalArgumentException("key cant be null");
      }
      final Object value = objects[i++];
      map.put(key, value);
    }
    return map;
  }

  public Client getClient() {
    return this.restfulClient.getJerseyClient();
  }

  public RestfulClient getRestfulClient() {
    return this.restfulClient;
  }

  protected WebBuilder buildWebBuilder(final URI uri, final String accept, final String type) {
    final WebResource resource = this.buildResource(uri);
    final WebBuilder wb = new WebBuilder(resource, accept, type);
    return wb;
  }

  protected WebBuilderWithSession buildWebBuilderWithSession(final URI uri, final String accept,
      final String type) {
    // The session is read when the builder is made, so the builder keeps that session even if the
    // provider later returns another.
    final XSession session = this.sessionProvider.getSession();
    final WebResource resource = this.buildResource(uri);
    final WebBuilderWithSession wb = new WebBuilderWithSession(resource, accept, type, session);
    return wb;
  }

  protected XSession getSession() {
    return this.sessionProvider.getSession();
  }

  protected String getCodeClient() {
    final XSession session = this.sessionProvider.getSession();
    // No session yields null rather than an exception.
    if (session == null) {
      return null;
    }
    return session.getClient().getClientCode();
  }

  protected WebResource buildResource(final URI uri) {
    final WebResource resource = this.getClient().resource(uri);
    // The flag is read per resource, so changing it affects only resources built afterwards.
    if (this.useGzipContentEncodingFilter) {
      resource.addFilter(this.gzipContentEncodingFilter);
    }
    return resource;
  }

  protected void processResponse(final Response<?> response) {
    // An error reply becomes a RuntimeException carrying the server's message; otherwise the call
    // does nothing.
    if (response.errorIndicator) {
      throw new RuntimeException(response.errorMessage);
    }
  }

  public boolean isUseGzipContentEncodingFilter() {
    return this.useGzipContentEncodingFilter;
  }

  public void setUseGzipContentEncodingFilter(final boolean useGzipContentEncodingFilter) {
    this.useGzipContentEncodingFilter = useGzipContentEncodingFilter;
  }

  protected byte[] serialize(final Serializable ret, final boolean useCompression) {
    if (ret == null) {
      return null;
    }

    return LZMAClientSerialiser.serialize(ret, useCompression);
  }

  protected byte[] serialize(final Serializable object) {
    // Compression is used only for XPatientImageContainer objects; a null object fails the
    // instanceof test and the overload then returns null.
    return this.serialize(object, object instanceof XPatientImageContainer);
  }

  protected Integer dayFrom1970(final LocalDate date) {
    // A null date maps to null rather than a number.
    return date == null ? null : date.dayFrom1970;
  }

  protected JsonArray toJsonArray(final Stream<Map.Entry<String, String>> entries) {
    final JsonArray jsonArray = new JsonArray();
    // Each entry becomes its own single-property object, kept in stream order: entries (a,1) and
    // (b,2) give [{"a":"1"},{"b":"2"}].
    entries.forEachOrdered(entry -> {
      final JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty(entry.getKey(), entry.getValue());
      jsonArray.add(jsonObject);
    });

    return jsonArray;
  }

  protected <T extends EnumWithValue<T>> List<Integer> values(final List<T> list) {
    if (list == null) {
      // A null list gives an empty list, not null; otherwise each element is replaced by its
      // getValue.
      return Collections.emptyList();
    }
    final List<Integer> values = new ArrayList<Integer>(list.size());
    for (final T t : list) {
      values.add(t.getValue());
    }
    return values;
  }

  protected <T extends EnumWithValue<T>> Integer value(final T t) {
    if (t == null) {
      return null;
    }
    return t.getValue();
  }

  protected List<Integer> dayFrom1970(final List<LocalDate> dates) {
    // A null list gives an empty list, and null dates inside it are skipped, so the result can be
    // shorter than the input.
    if (dates == null) {
      return Collections.emptyList();
    }
    final List<Integer> list = new ArrayList<Integer>(dates.size());
    if (dates != null) {
      for (final LocalDate date : dates) {
        if (date != null) {
          list.add(this.dayFrom1970(date));
        }
      }
    }
    return list;
  }

  public IConnectionInfoProvider getConnectionInfoProvider() {
    return this.connectionInfoProvider;
  }

  /**
   * Keyed by server address, with a time in milliseconds as the value, which is compared against
   * System.currentTimeMillis.
   */
  protected static ConcurrentHashMap<String, Long> lastConnexionTime;

  public static void validThatServerIsAccessible(final IConnectionInfo connectionInfo) {
    // Delegates using the server address string from the connection info.
    BaseAccessor.validThatServerIsAccessible(connectionInfo.getServerAddress());
  }

  public static void validThatServerIsAccessible(final String serverAddress) {
    if (BaseAccessor.lastConnexionTime.containsKey(serverAddress)) {
      final long currentTime = System.currentTimeMillis();
      if (currentTime - BaseAccessor.lastConnexionTime.get(serverAddress) > TimeUnit.MINUTES
          .toMillis(1)) {
      }
    }
  }
}
