/*
 * Opens a TransportSession for a host or returns a default one. defaultInstance is a
 * DefaultTransportSource.
 */
package unnamed;

public interface TransportSource {

  TransportSource defaultInstance = new DefaultTransportSource();

  TransportSession openSession(String host, boolean debugMode)
      throws TransportException;

  TransportSession getDefaultSession();

}
