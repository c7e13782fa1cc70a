/*
 * Holds the shared state of a connection to a remote ad request service: a future for the response
 * stream, a lock, the client and service references, and the connected and closed flags. A
 * disconnect fails that future with an AdRequestError, and shutdown marks the connection closed
 * and disconnects the client while holding the lock.
 */
package unnamed;

import android.os.Binder;

import java.io.InputStream;

public abstract class AdServiceConnection implements RemoteServiceClient.ConnectionCallbacks, RemoteServiceClient.ConnectionFailedListener {

    public final ResultFuture<InputStream> responseStream;
    public final Object lock;

    public RemoteClient cookieStore;
    public AdRequestService requestService;

    public boolean connected;

    public boolean closed;

    public AdServiceConnection() {
        this.responseStream = new ResultFuture<>();
        this.lock = new Object();
        this.connected = false;
        this.closed = false;
    }

    @Override
    public void onConnectionFailed(int cause) {
        Log2.e("Cannot connect to remote service, fallback to local instance.");
    }

    @Override
    public void onServiceDisconnected(ConnectionStatus status) {
        Log2.e("Disconnected from remote ad request service.");
        // Completes the response future with an error, so a caller reading it gets the failure
        // rather than a stream.
        this.responseStream.fail(new AdRequestError(0));
    }

    public final void shutdown() {
        Object monitor = this.lock;
        synchronized (monitor) {
            this.closed = true;
            if(cookieStore.isConnected() || cookieStore.isConnecting()) {
                cookieStore.disconnect();
            }

            // Sends any Binder commands still queued on the calling thread to the kernel before
            // the method returns.
            Binder.flushPendingCommands();
            return;
        }
    }
}
