/**
 * Takes AppState.debugMode once, when this class is first initialised.
 */
public final class FeatureFlags {
	public static final boolean debugEnabled = AppState.debugMode;
}
