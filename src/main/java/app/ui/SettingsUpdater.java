/*
 * Two-argument callback that unboxes an Integer and a Boolean into holder fields and returns
 * Unit.INSTANCE; null arguments fail on unboxing.
 */
package app.ui;

public final class SettingsUpdater implements kotlin.jvm.functions.Function2 {
	public SettingsUpdater(app.state.ValueCache owner, kotlin.jvm.internal.Ref.IntRef intHolder, kotlin.jvm.internal.Ref.BooleanRef boolHolder) {
		this.owner = owner;
		this.intHolder = intHolder;
		this.boolHolder = boolHolder;
	}

	public final app.state.ValueCache owner;
	public final kotlin.jvm.internal.Ref.IntRef intHolder;
	public final kotlin.jvm.internal.Ref.BooleanRef boolHolder;

	@Override
	public final Object invoke(Object first, Object second) {
		int intValue = (Integer) first;
		boolean boolValue = (Boolean) second;
		// The int is stored only when owner is null; the boolean always is.
		if (this.owner == null) {
			intHolder.element = intValue;
		}
		this.boolHolder.element = boolValue;
		return kotlin.Unit.INSTANCE;
	}
}
