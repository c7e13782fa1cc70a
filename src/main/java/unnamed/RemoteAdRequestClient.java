/*
 * Requests an ad from a bound remote service and exposes the result as responseStream, with
 * connection state guarded by lock. fetchAd stores the request and starts the connection once.
 * onConnected then sends the stored request, and any failure or a disconnect sets an
 * AdRequestException(0) on the stream.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import java.io.InputStream;

public final class RemoteAdRequestClient extends AdServiceConnection {
    public RemoteAdRequestClient(Context context) {
        Looper looper = Ads.getLooperProvider().getLooper();
        cookieStore = new AdServiceClient(context, looper, this, this);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        synchronized (this.lock) {
            // closed turns true on the first connection, so the request is sent at most once even
            // if onConnected fires again.
            if (!this.closed) {
                this.closed = true;
                try {
                    this.cookieStore.getService().requestAd(this.requestService, new AdResponseCallback(this));
                } catch (RemoteException | IllegalArgumentException e) {
                    this.responseStream.setException(new AdRequestException(0));
                } catch (Throwable e) {
                    Ads.getErrorReporter().report(e, "RemoteAdRequestClientTask.onConnected");
                    this.responseStream.setException(new AdRequestException(0));
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ConnectionResultInfo result) {
        Log2.logMessage("Cannot connect to remote service, fallback to local instance.");
        this.responseStream.setException(new AdRequestException(0));
    }

    public final OptionalValue<InputStream> fetchAd(AdRequestInfo request) {
        synchronized (this.lock) {
            // Later calls get the same stream without reconnecting or replacing the stored
            // request.
            if (this.connected) {
                return this.responseStream;
            }
            this.connected = true;
            this.requestService = request;
            this.cookieStore.connect();
            // disconnect is registered as a listener on the stream and runs through
            // CALLBACK_EXECUTOR.
            this.responseStream.addListener(this::disconnect, AppExecutors.CALLBACK_EXECUTOR);
            return this.responseStream;
        }
    }
}
