/*
 * Bridges recorder callbacks to the connection's responseStream. A ready file descriptor completes
 * it with a stream, and a status change fails it with an ErrorCodeException that carries the
 * status code and message.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

public final class RecorderCallbackStub extends RecorderCallbackBase {
    public final AdServiceConnection listener;

    public RecorderCallbackStub(AdServiceConnection adServiceConnection) {
        this.listener = adServiceConnection;
    }

    @Override // unnamed.RecorderCallbackBase
    public final void onFileReady(ParcelFileDescriptor pfd) {
        // AutoCloseInputStream closes the descriptor when the stream is closed, so whoever reads
        // the result is responsible for closing it.
        final ParcelFileDescriptor.AutoCloseInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        listener.responseStream.setResult(stream);
    }

    @Override // unnamed.RecorderCallbackBase
    public final void onStatusChanged(RecorderStatus status) {
        listener.responseStream.setError(new ErrorCodeException(status.code, status.message));
    }
}
