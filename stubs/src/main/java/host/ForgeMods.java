// The launcher's Forge loader: finds 1.16 and 1.7.10 @Mod classes in class path roots holding META-INF/mods.toml and runs both life cycles.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeMods {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String LEGACY_MOD = "Lcpw/mods/fml/common/Mod;";
    /** Mod id to its mod bus, in load order. */
    private final Map<String, IEventBus> buses = new LinkedHashMap<>();
    /** The 1.7.10 mods' instances, in load order. */
    private static final List<Object> legacy = new ArrayList<>();

    /** Constructs every mod, fires the registry events, then common and client setup. */
    public void load() throws Exception {
        List<String> declared = new ArrayList<>();
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        List<String> legacyMods = new ArrayList<>();
        Enumeration<URL> tomls = ForgeMods.class.getClassLoader().getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            try (InputStream in = toml.openStream()) {
                TomlParseResult parsed = Toml.parse(in);
                if (parsed.hasErrors()) throw new IllegalStateException("Invalid mods.toml at " + toml + ": " + parsed.errors());
                TomlArray entries = parsed.getArray("mods");
                for (int i = 0; entries != null && i < entries.size(); i++) declared.add(entries.getTable(i).getString("modId"));
            }
            scan(toml, mods, subscribers, legacyMods);
        }
        for (String name : mods) {
            Class<?> type = Class.forName(name);
            String id = type.getAnnotation(Mod.class).value();
            if (!declared.contains(id)) throw new IllegalStateException("Mod " + id + " (" + name + ") is not declared in a mods.toml");
            IEventBus bus = new EventBus();
            buses.put(id, bus);
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
            type.getConstructor().newInstance();
            for (String subscriber : subscribers) {
                Class<?> s = Class.forName(subscriber);
                Mod.EventBusSubscriber a = s.getAnnotation(Mod.EventBusSubscriber.class);
                if ((a.modid().isEmpty() || a.modid().equals(id)) && Arrays.asList(a.value()).contains(Dist.CLIENT)) {
                    (a.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(s);
                }
            }
            FMLJavaModLoadingContext.set(null);
            Console.info("Loaded mod " + id + " (" + name + ")");
        }
        // Each mod's bus gets all five registry events before the next mod's bus gets any. Forge
        // instead posts each registry's event to every mod before moving on to the next registry,
        // and does so for every registry, not only these five.
        for (IEventBus bus : buses.values()) {
            bus.post(new RegistryEvent.Register<>(ForgeRegistries.BLOCKS));
            bus.post(new RegistryEvent.Register<>(ForgeRegistries.ITEMS));
            bus.post(new RegistryEvent.Register<>(ForgeRegistries.TILE_ENTITIES));
            bus.post(new RegistryEvent.Register<>(ForgeRegistries.CONTAINERS));
            bus.post(new RegistryEvent.Register<>(ForgeRegistries.SOUND_EVENTS));
        }
        for (String name : legacyMods) legacy.add(construct(Class.forName(name)));
        File config = FMLPaths.CONFIGDIR.get().toFile();
        for (Object mod : legacy) call(mod, new FMLPreInitializationEvent(config, mod.getClass().getAnnotation(cpw.mods.fml.common.Mod.class).modid()));
        setup(new FMLCommonSetupEvent());
        setup(new FMLClientSetupEvent());
        for (Object mod : legacy) call(mod, new FMLInitializationEvent());
        for (Object mod : legacy) call(mod, new FMLPostInitializationEvent());
    }

    /** A 1.7.10 mod: its instance and sided proxy fields are set, as FML does, on the client side. */
    private static Object construct(Class<?> type) throws Exception {
        Object mod = type.getConstructor().newInstance();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(cpw.mods.fml.common.Mod.Instance.class)) f.set(null, mod);
            SidedProxy proxy = f.getAnnotation(SidedProxy.class);
            if (proxy != null) f.set(null, Class.forName(proxy.clientSide()).getConstructor().newInstance());
        }
        Console.info("Loaded 1.7.10 mod " + type.getAnnotation(cpw.mods.fml.common.Mod.class).modid() + " (" + type.getName() + ")");
        return mod;
    }

    /** Hands a life-cycle event to each of the mod's @EventHandler methods that takes it. */
    private static void call(Object mod, Object event) throws Exception {
        // Only public methods are found here, inherited ones included, and the parameter must be
        // exactly the event's class. FML 1.7.10 also calls the mod class's non-public
        // @EventHandler methods, making them accessible first.
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(cpw.mods.fml.common.Mod.EventHandler.class) && m.getParameterTypes()[0] == event.getClass()) m.invoke(mod, event);
        }
    }

    /**
     * The event goes to each bus in turn on the calling thread. Forge dispatches setup events to
     * mods in parallel on worker threads and runs only the enqueued work afterwards, in order.
     */
    private void setup(ParallelDispatchEvent event) {
        for (IEventBus bus : buses.values()) bus.post(event);
        event.runWork();
    }

    public List<String> ids() { return new ArrayList<>(buses.keySet()); }
    /** The @Mod of each 1.7.10 mod loaded. */
    public static List<cpw.mods.fml.common.Mod> legacyMods() {
        List<cpw.mods.fml.common.Mod> mods = new ArrayList<>();
        for (Object mod : legacy) mods.add(mod.getClass().getAnnotation(cpw.mods.fml.common.Mod.class));
        return mods;
    }

    /** The ids of the 1.7.10 mods loaded. */
    public static List<String> legacyIds() {
        List<String> ids = new ArrayList<>();
        for (Object mod : legacy) ids.add(mod.getClass().getAnnotation(cpw.mods.fml.common.Mod.class).modid());
        return ids;
    }

    /** Server start: commands are registered, then the server has started. */
    public static void serverStarted(MinecraftServer server) throws Exception {
        for (Object mod : legacy) call(mod, new FMLServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.func_195571_aL().func_197054_a()));
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(server));
    }

    public static void serverStopped(MinecraftServer server) {
        try {
            for (Object mod : legacy) call(mod, new FMLServerStoppingEvent());
        } catch (Exception e) {
            throw new IllegalStateException("A 1.7.10 mod failed to stop", e);
        }
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppedEvent(server));
    }

    /** Reads the annotations of every class next to a mods.toml without loading the classes. */
    private static void scan(URL toml, List<String> mods, List<String> subscribers, List<String> legacyMods) throws IOException {
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry e : java.util.Collections.list(jar.entries())) {
                    if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) { visit(in, mods, subscribers, legacyMods); }
                }
            }
            return;
        }
        Path root;
        try { root = Paths.get(toml.toURI()).getParent().getParent(); } catch (java.net.URISyntaxException e) { throw new IOException(e); }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(p)) { visit(in, mods, subscribers, legacyMods); }
            }
        }
    }

    private static void visit(InputStream in, List<String> mods, List<String> subscribers, List<String> legacyMods) throws IOException {
        ClassReader reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                String name = reader.getClassName().replace('/', '.');
                if (descriptor.equals(MOD)) mods.add(name);
                if (descriptor.equals(SUBSCRIBER)) subscribers.add(name);
                if (descriptor.equals(LEGACY_MOD)) legacyMods.add(name);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
