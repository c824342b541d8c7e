// Stand-in for launchwrapper's LaunchClassLoader: defines the game's classes itself from the class path, running the registered transformers over their bytes.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LaunchClassLoader extends URLClassLoader {
    private final ClassLoader parent = getClass().getClassLoader();
    private final List<URL> sources;
    private final List<IClassTransformer> transformers = new ArrayList<>();
    /** Mixin's launchwrapper service reads this field and classLoaderExceptions by name. */
    private final Map<String, Class<?>> cachedClasses = new ConcurrentHashMap<>();
    /** Class name prefixes loaded by the parent loader instead. */
    private final Set<String> classLoaderExceptions = new HashSet<>(Arrays.asList("java.", "org.apache.logging.", "net.minecraft.launchwrapper."));

    public LaunchClassLoader(URL[] sources) {
        super(sources, null);
        this.sources = new ArrayList<>(Arrays.asList(sources));
    }

    public void registerTransformer(String name) {
        try {
            transformers.add((IClassTransformer) loadClass(name).getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register transformer " + name, e);
        }
    }

    public List<IClassTransformer> getTransformers() { return transformers; }

    public List<URL> getSources() { return sources; }

    public void addClassLoaderExclusion(String prefix) { classLoaderExceptions.add(prefix); }

    /** Resources the launcher makes at start, served before the class path's. */
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();
    public void addResource(String name, byte[] data) { made.put(name, data); }
    @Override public InputStream getResourceAsStream(String name) {
        byte[] data = made.get(name);
        return data != null ? new java.io.ByteArrayInputStream(data) : super.getResourceAsStream(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) { return findClass(name); }
    }

    /** Excluded classes and those not on the class path (the JDK's) come from the parent; the others are transformed and defined here. */
    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        for (String prefix : classLoaderExceptions) if (name.startsWith(prefix)) return parent.loadClass(name);
        Class<?> type = cachedClasses.get(name);
        if (type != null) return type;
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        if (url == null) return parent.loadClass(name);
        try {
            byte[] bytes = read(url);
            for (IClassTransformer transformer : transformers) bytes = transformer.transform(name, name, bytes);
            String location = url.toString();
            URL root = new URL(location.substring(0, location.length() - path.length()));
            type = defineClass(name, bytes, 0, bytes.length, new CodeSource(root, (CodeSigner[]) null));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        cachedClasses.put(name, type);
        return type;
    }

    /** The class's bytes as on the class path, untransformed; null when it is not there. */
    public byte[] getClassBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        return url == null ? null : read(url);
    }

    private static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
