/*
 * Holds one string. The constructor's second argument is discarded.
 */
package app.ui;

public final class RecordHolder {
	public final String value;

	public RecordHolder(String value, String ignored) {
		this.value = value;
	}
}
