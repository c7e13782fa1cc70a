/*
 * A single boolean query for anything that can report whether it is on.
 */
package unnamed;

public interface EnabledCheck {
    boolean isEnabled();
}
