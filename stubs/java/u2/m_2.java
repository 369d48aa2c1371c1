package u2;

/**
 * Stand-in for Glide's EngineJobListener and EngineResource.ResourceListener (package-private in
 * Glide 4.16), which app.ui.MultiPurposeCallback hands to u2.q_2; only the type is used.
 */
public interface m_2 {
}
