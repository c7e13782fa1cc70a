package unnamed;

/**
 * Listener that forwards its callback to the owner's handler.
 */
public final class ReadyNotifier implements Notifications.Listener {
  public final HandlerOwner.Client owner;

  public ReadyNotifier(HandlerOwner.Client owner) {
    this.owner = owner;
  }

  /**
   * This runs on the caller's thread; the work is queued onto the owner's handler.
   */
  @Override
  public final void onNotify() {
    HandlerOwner.getHandler(owner.outer).post(new NotifyRunnable(this)); // Hands the notification to the handler.
  }
}
