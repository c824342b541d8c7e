// Stand-in for launchwrapper's Launch: the blackboard, the launch class loader, and the launch (tweakers, then the main class through the loader).
package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Launch {
    public static Map<String, Object> blackboard;
    public static LaunchClassLoader classLoader;

    /**
     * Loads the game through a launch class loader over the class path: the first tweaker (from this
     * loader) and then each one named in the blackboard's TweakClasses inject into the loader, all
     * give their launch arguments, then the main class runs. Mixin's launchwrapper service reads the
     * stack to check that it starts in here.
     */
    public static void launch(ITweaker first, String mainClass, String[] args) throws Exception {
        List<URL> sources = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) sources.add(new File(entry).toURI().toURL());
        classLoader = new LaunchClassLoader(sources.toArray(new URL[0]));
        blackboard = new HashMap<>();
        List<String> names = new ArrayList<>();
        blackboard.put("TweakClasses", names);
        Thread.currentThread().setContextClassLoader(classLoader);
        List<ITweaker> tweakers = new ArrayList<>();
        tweakers.add(first);
        first.injectIntoClassLoader(classLoader);
        for (int i = 0; i < names.size(); i++) {
            ITweaker tweaker = (ITweaker) Class.forName(names.get(i), true, classLoader).getConstructor().newInstance();
            tweakers.add(tweaker);
            tweaker.injectIntoClassLoader(classLoader);
        }
        for (ITweaker tweaker : tweakers) tweaker.getLaunchArguments();
        Class.forName(mainClass, false, classLoader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
