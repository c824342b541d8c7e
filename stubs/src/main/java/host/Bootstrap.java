// The launcher's start, run by Launch before the game: Mixin with its launchwrapper service, then the coremods next to META-INF/mods.toml with their early mixins; also the Mixin config plugin that hands Mixin those mixins' names.
package host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gtnewhorizon.gtnhmixins.IEarlyMixinLoader;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

public final class Bootstrap implements ITweaker, IMixinConfigPlugin {
    private static final String PLUGIN = "cpw/mods/fml/relauncher/IFMLLoadingPlugin";
    /** Mixin package to the mixin names the coremods gave for it. */
    private static final Map<String, List<String>> MIXINS = new HashMap<>();
    private String mixinPackage;

    /** Mixin, the coremod interfaces and this class come from the parent loader; Mixin starts, then each coremod adds its config. */
    @Override
    public void injectIntoClassLoader(LaunchClassLoader loader) {
        for (String prefix : new String[] {"org.spongepowered.", "org.objectweb.asm.", "cpw.mods.fml.relauncher.", "com.gtnewhorizon.gtnhmixins.", Bootstrap.class.getName()}) {
            loader.addClassLoaderExclusion(prefix);
        }
        MixinBootstrap.init();
        try {
            List<String> loaded = coremods();
            for (String name : loaded) {
                Class<?> type = Class.forName(name, true, loader);
                IFMLLoadingPlugin coremod = (IFMLLoadingPlugin) type.getConstructor().newInstance();
                List<String> mixins = coremod instanceof IEarlyMixinLoader ? addConfig(loader, (IEarlyMixinLoader) coremod, loaded) : Collections.emptyList();
                IFMLLoadingPlugin.Name title = type.getAnnotation(IFMLLoadingPlugin.Name.class);
                Console.info("Coremod: " + (title == null ? name : title.value()) + "; mixins: " + (mixins.isEmpty() ? "none" : String.join(", ", mixins)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("A coremod failed to load", e);
        }
    }

    /** Adds the coremod's Mixin config with the mixins it names for the coremods loaded; those not on the class path are left out. */
    private static List<String> addConfig(LaunchClassLoader loader, IEarlyMixinLoader coremod, List<String> loaded) throws java.io.IOException {
        // The project's config, with this class as its plugin, as the early-mixin library hands the names over.
        JsonObject json;
        try (Reader in = new InputStreamReader(loader.getResourceAsStream(coremod.getMixinConfig()), StandardCharsets.UTF_8)) { json = JsonParser.parseReader(in).getAsJsonObject(); }
        json.addProperty("plugin", Bootstrap.class.getName());
        String hosted = "host/" + coremod.getMixinConfig();
        loader.addResource(hosted, json.toString().getBytes(StandardCharsets.UTF_8));
        Mixins.addConfiguration(hosted);
        String pkg = json.get("package").getAsString();
        List<String> found = new ArrayList<>();
        for (String mixin : coremod.getMixins(new java.util.HashSet<>(loaded))) {
            if (loader.findResource((pkg + "." + mixin).replace('.', '/') + ".class") != null) found.add(mixin);
            else Console.info("Mixin " + pkg + "." + mixin + " is not on the class path; left out.");
        }
        MIXINS.put(pkg, found);
        return found;
    }

    /** The classes implementing IFMLLoadingPlugin in the class path roots holding META-INF/mods.toml. */
    private static List<String> coremods() throws Exception {
        List<String> found = new ArrayList<>();
        for (URL toml : Collections.list(Bootstrap.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            URI uri = toml.toURI();
            try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Collections.emptyMap()) : null;
                 Stream<Path> files = Files.walk(Paths.get(uri).getParent().getParent())) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    ClassReader reader = new ClassReader(Files.readAllBytes(file));
                    if (Arrays.asList(reader.getInterfaces()).contains(PLUGIN)) found.add(reader.getClassName().replace('/', '.'));
                }
            }
        }
        return found;
    }

    @Override
    public String[] getLaunchArguments() { return new String[0]; }

    // As the config plugin: the mixins of the config's package.

    @Override
    public void onLoad(String mixinPackage) { this.mixinPackage = mixinPackage; }

    @Override
    public List<String> getMixins() { return MIXINS.get(mixinPackage); }

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
