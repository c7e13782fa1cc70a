/*
 * Routes ad lifecycle callbacks into an AdEventCollector and an EventSender. Request payloads and
 * server responses accumulate in the collector, and both a successful load and a failed load send
 * the collector's built result through the sender.
 */
package unnamed;

public final class AdEventForwarder implements AdResponseListener, AdLoadListener, AdRequestListener {
    public final EventSender sender;
    public final AdEventCollector target;

    public AdEventForwarder(AdEventCollector target, EventSender sender) {
        this.target = target;
        this.sender = sender;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        this.sender.send(this.target.build());
    }

    @Override
    public final void onServerResponse(ServerResponse response) {
        this.target.addResponse(response);
    }

    @Override
    public final void onAdLoaded() {
        this.sender.send(this.target.build());
    }

    @Override
    public final void onAdRequest(AdRequestInfo request) {
        this.target.addRequestData(request.payload);
    }
}
