/*
 * The callback ShakeDetector calls from its sensor callback for each shake it reports.
 */
package unnamed;

public interface ShakeListener {
    void onShake();
}
