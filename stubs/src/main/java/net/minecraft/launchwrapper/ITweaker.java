// Stand-in for launchwrapper's ITweaker: a step of the launch, run before the game's main class (Mixin's EnvironmentStateTweaker is one).
package net.minecraft.launchwrapper;

public interface ITweaker {
    void injectIntoClassLoader(LaunchClassLoader classLoader);

    String[] getLaunchArguments();
}
