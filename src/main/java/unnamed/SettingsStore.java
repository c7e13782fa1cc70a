/*
 * Contract for a settings object: separate getters and setters for many fields, a dirty flag, a
 * ready and an active check, JSON export and clearing. It also has a keyed update with a merge
 * flag and a method that posts a Runnable. The interface itself sets no rules on threading or the
 * order of calls.
 */
package unnamed;

import org.json.JSONObject;

public interface SettingsStore {
    boolean isDirty();
    void setTimestamp( long timestamp );
    SettingsValue getSession();
    void setEnabled( boolean enabled );
    void setToken( String token );
    boolean isActive();
    void setName( String name );
    void clear();
    void setCount( int count );
    SettingsSnapshot getRequest();
    long getLastUpdate();
    int getLevel();
    void setVisible( boolean visible );
    JSONObject toJson();
    int getStatus();
    void setLabel( String label );
    void post(Runnable runnable);
    boolean isReady();
    void setSelected( boolean selected );
    String getTitle();
    void setDuration( long duration );
    long getDuration();
    void setDescription( String description );
    void update(String key, String value, boolean merge);
    String getPath();
    String getUrl();
    void setPriority( int priority );
}
