/*
 * Two-argument callback that unboxes an Integer and a Boolean into holder fields and returns
 * v0.i_2.a; null arguments fail on unboxing.
 */
package app.ui;

public final class SettingsUpdater implements h1.p_2 {
	public SettingsUpdater(p0.c_2 owner, i1.m_2 intHolder, i1.k_2 boolHolder) {
		this.owner = owner;
		this.intHolder = intHolder;
		this.boolHolder = boolHolder;
	}

	public final p0.c_2 owner;
	public final i1.m_2 intHolder;
	public final i1.k_2 boolHolder;

	@Override
	public final Object i(Object first, Object second) {
		int intValue = (Integer) first;
		boolean boolValue = (Boolean) second;
		// The int is stored only when owner is null; the boolean always is.
		if (this.owner == null) {
			intHolder.b = intValue;
		}
		this.boolHolder.b = boolValue;
		return v0.i_2.a;
	}
}
