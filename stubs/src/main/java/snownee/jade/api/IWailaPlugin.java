// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

// No Jade runtime is present; a test may call these with its own registrations.
public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {}

    default void registerClient(IWailaClientRegistration registration) {}
}
