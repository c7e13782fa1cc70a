/*
 * Implements SettingsStore by forwarding every call unchanged to one of two other stores, with the
 * target fixed per method. The timestamp, count, last-update, status, readiness, selection and
 * duration methods go to secondary. Every other method goes to primary, including isDirty, reset,
 * toJson, addListener, update and the session, request, path and URL getters. No state of its own
 * is kept, so the two stores are never synchronised. For example, after setCount changes
 * secondary, isDirty still reports only primary's flag.
 */
package unnamed;

import org.json.JSONObject;

public final class ForwardingPair implements SettingsStore {
	/**
	 * Public and non-final, so reassigning it after construction redirects every secondary-routed
	 * call from then on; a null here makes those calls throw NullPointerException.
	 */
	public SettingsStore secondary;
	public SettingsStore primary;

	/**
	 * Neither argument is checked, and the order matters: swapping them swaps which store serves
	 * each method.
	 */
	public ForwardingPair(SettingsStore primary, SettingsStore secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public final boolean isDirty() {
		return this.primary.isDirty();
	}

	@Override
	public final void setTimestamp(long timestamp) {
		this.secondary.setTimestamp(timestamp);
	}

	@Override
	public final SettingsValue getSession() {
		return this.primary.getSession();
	}

	@Override
	public final void setEnabled(boolean enabled) {
		this.primary.setEnabled(enabled);
	}

	@Override
	public final void setToken(String token) {
		this.primary.setToken(token);
	}

	@Override
	public final boolean isActive() {
		return this.primary.isActive();
	}

	@Override
	public final void setName(String name) {
		this.primary.setName(name);
	}

	@Override
	public final void reset() {
		// The reset call reaches only primary; secondary receives no reset of its own.
		this.primary.reset();
	}

	@Override
	public final void setCount(int count) {
		this.secondary.setCount(count);
	}

	@Override
	public final SettingsSnapshot getRequest() {
		return this.primary.getRequest();
	}

	@Override
	public final long getLastUpdate() {
		return this.secondary.getLastUpdate();
	}

	@Override
	public final int getLevel() {
		return this.primary.getLevel();
	}

	@Override
	public final void setVisible(boolean visible) {
		this.primary.setVisible(visible);
	}

	@Override
	public final JSONObject toJson() {
		// The JSON comes from primary alone; secondary is not consulted.
		return this.primary.toJson();
	}

	@Override
	public final int getStatus() {
		return this.secondary.getStatus();
	}

	@Override
	public final void setLabel(String label) {
		this.primary.setLabel(label);
	}

	@Override
	public final void addListener(Runnable runnable) {
		this.primary.addListener(runnable);
	}

	@Override
	public final boolean isReady() {
		return this.secondary.isReady();
	}

	@Override
	public final void setSelected(boolean selected) {
		this.secondary.setSelected(selected);
	}

	@Override
	public final String getTitle() {
		return this.primary.getTitle();
	}

	@Override
	public final void setDuration(long duration) {
		this.secondary.setDuration(duration);
	}

	@Override
	public final long getDuration() {
		return this.secondary.getDuration();
	}

	@Override
	public final void setDescription(String description) {
		this.primary.setDescription(description);
	}

	@Override
	public final void update(String name, String value, boolean enabled) {
		this.primary.update(name, value, enabled);
	}

	@Override
	public final String getPath() {
		return this.primary.getPath();
	}

	@Override
	public final String getUrl() {
		return this.primary.getUrl();
	}

	@Override
	public final void setPriority(int priority) {
		this.primary.setPriority(priority);
	}
}
