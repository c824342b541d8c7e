/*
 * Shows a zoomable map of the current dimension's geographic profile inside a clipped viewport.
 * The profile is requested from the server per world and dimension, then decoded, and its base
 * imagery and GRIP road images are loaded. Each tick the visible block rectangle is turned into a
 * layer request for vector features. Drawing stacks imagery tiles, GRIP tiles, claim cells from
 * the client claim cache, vector features, legends, the selection panel and a player marker. All
 * conversions between screen and world go through originX/originZ and mapWidth/mapHeight, which
 * derive from centerX/centerZ (fractions of the profile), zoom and fit. A shared static counter
 * numbers requests so stale replies can be rejected.
 */
package com.quaveren.client.earth;

import com.quaveren.client.journeymap.ClientClaimOverlayCache;
import com.quaveren.client.journeymap.PreparedClaims;
import com.quaveren.clowder.ClaimOverlayData;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.clowder.TerritoryCoordinateBounds;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.client.EarthMapRequestPacket;
import com.quaveren.packet.client.EarthRoadRequestPacket;
import com.quaveren.world.earth.geo.XFEarthGeoDataset;
import com.quaveren.world.earth.geo.XFEarthGeoImporter;
import com.quaveren.world.earth.map.XFEarthMapData;
import com.quaveren.world.earth.map.XFEarthMapLayers;
import com.quaveren.world.earth.roads.XFEarthRoadMap;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.resources.I18n;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class GuiXFEarthMap extends GuiScreen {
    /**
     * Shared by every instance, so profile and layer requests never reuse an id; it is
     * pre-incremented, so the first id is 1.
     */
    private static int nextRequest;

    /**
     * Receives the GL scissor box saved before the map is drawn, so it can be restored afterwards;
     * only the first four ints are used.
     */
    private final IntBuffer scissor = BufferUtils.createIntBuffer(16);
    private XFEarthMapData data;
    private EarthMapImages images;
    private EarthMapImages roads;
    private String gripNotice = "GRIP roads: no prepared client resource pack";
    /**
     * The world the current profile was requested for; compared by identity with the client world
     * to detect a world change.
     */
    private World requestedWorld;
    /**
     * Id of the latest profile request; receive drops any reply carrying a different id.
     */
    private int request;
    private int dimension;
    /**
     * Tile cache generation seen at the last image load; a different value on a tick triggers a
     * reload.
     */
    private int cacheGeneration;
    /**
     * Either a translation key or a server error text; drawStatus passes it through I18n.
     */
    private String message = "gui.hfr.earthmap.loading";
    /**
     * At zoom 1 the whole profile fits the viewport; zoom is kept between 1 and 32.
     */
    private double zoom = 1.0;
    /**
     * Fraction of the profile width, 0 to 1 after clampView, that sits at the viewport centre.
     */
    private double centerX = 0.5;
    private double centerZ = 0.5;
    private int lastX;
    private int lastY;
    private boolean dragging;
    private int roadRequest;
    /**
     * Starting at 39 means the first requestRoads call reaches 40 and sends at once; after that,
     * requests go out at most every 40 ticks.
     */
    private int roadTicks = 39;
    /**
     * Bit i matches names[i] in the toggle buttons; 0x3F sets bits 0 to 5, so Terrain (bit 6)
     * starts off.
     */
    private int enabledLayers = 0x3F;
    /**
     * Where the left button went down; a release within 4 pixels of it counts as a click rather
     * than a drag.
     */
    private int pressX;
    private int pressY;
    /**
     * Where the last selection click landed; a click near it again passes the current key to cycle
     * features.
     */
    private int selectX;
    private int selectY;
    /**
     * Key of the view last looked up; the empty string forces a fresh lookup on the next tick.
     */
    private String roadView = "";
    private String roadNotice = "";
    private String profileId = "";
    private EarthMapLayerCache.Frame layers;
    /**
     * Layer 5 marks a claim feature built locally by selectClaim; every other layer comes from the
     * current frame.
     */
    private XFEarthMapLayers.Feature selected;
    /**
     * Last claim snapshot seen, compared by identity to detect a new one.
     */
    private ClientClaimOverlayCache.Snapshot claimSnapshot;
    /**
     * Scratch list that each drawClaims call refills and then clears.
     */
    private final List<PreparedClaims.Cell> visibleClaims = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void func_73866_w_() {
        // Clears the list because this runs again on every resize. Ids 0 to 4 form the bottom bar,
        // 10 to 16 are layer toggles and 17 is Info.
        field_146292_n.clear();
        int x = field_146294_l / 2 - 139;
        field_146292_n.add(new GuiButton(0, x, field_146295_m - 24, 26, 20, "+"));
        field_146292_n.add(new GuiButton(1, x + 30, field_146295_m - 24, 26, 20, "-"));
        field_146292_n.add(new GuiButton(2, x + 60, field_146295_m - 24, 86, 20, I18n.func_135052_a("gui.hfr.earthmap.center")));
        field_146292_n.add(new GuiButton(3, x + 150, field_146295_m - 24, 70, 20, I18n.func_135052_a("gui.hfr.earthmap.full")));
        field_146292_n.add(new GuiButton(4, x + 224, field_146295_m - 24, 54, 20, I18n.func_135052_a("gui.done")));
        String[] names = {"Roads", "Fields", "Buildings", "Business", "Bounds", "Claims", "Terrain"};
        // Toggle grid with four per row, each at least 36 wide. For a screen 420 wide, width is
        // 100, indices 0 to 3 sit at y 32, 4 to 6 at y 52, and Info takes the fourth slot of that
        // second row.
        int width = Math.max(36, (field_146294_l - 20) / 4);
        for (int index = 0; index < names.length; index++) {
            field_146292_n.add(new GuiButton(10 + index, left() + index % 4 * width, 32 + index / 4 * 20,
                    width - 3, 18, ((enabledLayers & (1 << index)) != 0 ? "+ " : "- ") + names[index]));
        }
        field_146292_n.add(new GuiButton(17, left() + 3 * width, 52, width - 3, 18, "Info"));
        // The profile is re-requested only for a new world, so resizing or returning from Info
        // keeps the loaded map and view.
        if (requestedWorld != field_146297_k.field_71441_e) requestProfile();
        clampView();
    }

    private void requestProfile() {
        // Drops loaded data, the view and the layer state before asking again. roadTicks returns
        // to 39, so layers are requested on the first tick after data arrives.
        requestedWorld = field_146297_k.field_71441_e;
        data = null;
        images = null;
        roads = null;
        dragging = false;
        roadView = "";
        roadNotice = "";
        layers = null;
        selected = null;
        roadTicks = 39;
        EarthMapLayerCache.cancel();
        message = "gui.hfr.earthmap.loading";
        zoom = 1.0;
        centerZ = centerX = 0.5;
        // Without a player or a world no request is sent, and request and dimension keep their old
        // values.
        if (field_146297_k.field_71439_g == null || requestedWorld == null) {
            message = "gui.hfr.earthmap.unavailable";
            return;
        }
        dimension = requestedWorld.field_73011_w.field_76574_g;
        // A new id makes any reply still in flight for an older request fail the check in receive.
        request = ++nextRequest;
        PacketDispatcher.wrapper.sendToServer(new EarthMapRequestPacket(request, dimension));
    }

    /**
     * Accepts only the reply to the latest request, for the same dimension and the same world
     * object. A non-empty error becomes the status text and leaves data null.
     */
    public void receive(int id, int dim, String profile, String identity, String error) {
        if (id != request || dim != dimension || requestedWorld != field_146297_k.field_71441_e) return;
        if (!error.isEmpty()) {
            message = error;
            return;
        }
        // Recorded before loading, so a generation change raised during the load triggers a reload
        // on the next tick.
        cacheGeneration = EarthMapTileCache.generation();
        try {
            data = XFEarthMapData.decode(profile, identity);
            profileId = XFEarthGeoDataset.profileIdentity(data.profile);
            // If decode throws, data stays null and the status shows images_missing. If only the
            // image load throws, the map still draws without imagery.
            images = EarthMapImages.load(data);
            message = "";
        } catch (Exception exception) {
            images = null;
            message = "gui.hfr.earthmap.images_missing";
        }
        // Runs even after an image failure; it needs only data, which is null when decode failed.
        loadGrip();
        clampView();
    }

    /**
     * Clears roads first, so a failed load leaves no GRIP layer; the notice records the outcome or
     * the exception text.
     */
    private void loadGrip() {
        roads = null;
        if (data == null) return;
        try {
            roads = EarthMapImages.loadRoads(data);
            gripNotice = "GRIP4 / CC0: generalized routes and symbolic widths; world blocks unverified";
        } catch (Exception exception) {
            gripNotice = "GRIP roads unavailable: " + exception.getMessage();
        }
    }

    @Override
    public void func_73876_c() {
        // Re-requests when the world object changed, or when the same world now reports a
        // different dimension.
        if (field_146297_k.field_71441_e != requestedWorld || field_146297_k.field_71441_e != null
                && field_146297_k.field_71441_e.field_73011_w.field_76574_g != dimension) {
            requestProfile();
        }
        ClientClaimOverlayCache.Snapshot claims = ClientClaimOverlayCache.get(dimension);
        // A new snapshot may no longer contain the selected claim, so a layer 5 selection is
        // dropped.
        if (claims != claimSnapshot) {
            claimSnapshot = claims;
            if (selected != null && selected.layer == 5) selected = null;
        }
        // A new tile cache generation invalidates the images. They are reloaded with GRIP, and the
        // frame and selection are discarded. An empty roadView makes requestRoads look the view up
        // again.
        if (data != null && cacheGeneration != EarthMapTileCache.generation()) {
            cacheGeneration = EarthMapTileCache.generation();
            layers = null;
            selected = null;
            roadView = "";
            try {
                images = EarthMapImages.load(data);
                message = "";
            } catch (Exception exception) {
                images = null;
                message = "gui.hfr.earthmap.images_missing";
            }
            loadGrip();
        }
        if (data == null) return;
        requestRoads();
    }

    private void requestRoads() {
        // Viewport edges become block coordinates: (edge − origin) / mapWidth is a fraction of the
        // profile, scaled by the width and offset from the bounds minimum, then clamped to the
        // bounds. Example: profile 1000 wide, mapWidth 2000, origin 500 px left of the viewport
        // gives a fraction of 0.25 and minimumX = min + 250.
        int minimumX = Math.max(data.profile.getBounds().minimumX,
                (int) Math.floor(data.profile.getBounds().minimumX
                + (left() - originX()) / mapWidth() * data.profile.getWidth()));
        int minimumZ = Math.max(data.profile.getBounds().minimumZ,
                (int) Math.floor(data.profile.getBounds().minimumZ
                + (top() - originZ()) / mapHeight() * data.profile.getHeight()));
        int maximumX = Math.min(data.profile.getBounds().maximumX,
                (int) Math.floor(data.profile.getBounds().minimumX
                + (left() + viewWidth() - originX()) / mapWidth() * data.profile.getWidth()));
        int maximumZ = Math.min(data.profile.getBounds().maximumZ,
                (int) Math.floor(data.profile.getBounds().minimumZ
                + (top() + viewHeight() - originZ()) / mapHeight() * data.profile.getHeight()));
        // Smallest power-of-two step that is at least the number of blocks per screen pixel
        int lod = 1;
        // Example: 1000 blocks across 300 pixels is 3.33 blocks per pixel, so lod goes 1, 2, 4 and
        // stops at 4.
        double blocksPerPixel = data.profile.getWidth() / mapWidth();
        while (lod < 65536 && lod < blocksPerPixel) lod *= 2;
        // Claims come from the client-side claim cache, not from the server layer request
        int displayLayers = enabledLayers & ~0x20;
        // The key covers bounds, lod and layers, so any pan, zoom or toggle yields a new key.
        String key = XFEarthRoadMap.viewKey(minimumX, minimumZ, maximumX, maximumZ, lod, displayLayers);
        // On a new key, pending cache work is cancelled and any cached frame for the key is taken,
        // which may be null. Non-claim selections are dropped because they belonged to the old
        // frame.
        if (!key.equals(roadView)) {
            EarthMapLayerCache.cancel();
            roadView = key;
            layers = EarthMapLayerCache.find(requestedWorld, profileId, key);
            if (selected != null && selected.layer != 5) selected = null;
        }
        // The key lookup above runs every tick, but the network request is throttled to every 40
        // ticks.
        if (++roadTicks < 40) return;
        // While the cache still waits, roadTicks stays at 40 or more, so every following tick
        // tries again.
        if (EarthMapLayerCache.waiting()) return;
        roadTicks = 0;
        // A fresh id is taken even when the checks below send nothing.
        roadRequest = ++nextRequest;
        // The profile lies entirely outside the viewport, so there is nothing to request.
        if (maximumX < minimumX || maximumZ < minimumZ) return;
        // Counts the import regions touched on each axis and multiplies them in long. Example: X
        // regions 3 to 5 and Z regions 1 to 4 give 3 × 4 = 12 and are sent; 5 × 4 = 20 would be
        // refused.
        long regions = ((long) XFEarthGeoImporter.region(maximumX) - XFEarthGeoImporter.region(minimumX) + 1)
                * ((long) XFEarthGeoImporter.region(maximumZ) - XFEarthGeoImporter.region(minimumZ) + 1);
        if (regions > 16) {
            layers = null;
            if (selected != null && selected.layer != 5) selected = null;
            roadNotice = "Overview unavailable at this zoom: view exceeds 16 regions";
            return;
        }
        roadNotice = "Refreshing geographic overview...";
        // Registers the pending id and key with the cache before the packet goes out.
        EarthMapLayerCache.begin(roadRequest, requestedWorld, data, profileId, key);
        PacketDispatcher.wrapper.sendToServer(new EarthRoadRequestPacket(roadRequest, dimension, minimumX,
                minimumZ, maximumX, maximumZ, lod, displayLayers));
    }

    /**
     * Clears the frame and key and sets roadTicks to 39, so the next tick looks the view up and
     * requests immediately. A claim selection survives because it does not come from the frame.
     */
    public void invalidateLayers() {
        layers = null;
        if (selected != null && selected.layer != 5) selected = null;
        roadView = "";
        roadTicks = 39;
        roadNotice = "Dataset selection changed; refreshing geographic overview...";
    }

    /**
     * The notice is always adopted, but a notice containing "busy" keeps the current frame.
     * Otherwise a non-claim selection is remapped by key to the new frame's feature, or cleared
     * when absent; with duplicate keys the last one wins.
     */
    public void receiveLayers(EarthMapLayerCache.Frame frame) {
        roadNotice = frame.notice;
        if (frame.notice.contains("busy")) return;
        layers = frame;
        if (selected != null && selected.layer != 5) {
            XFEarthMapLayers.Feature replacement = null;
            for (XFEarthMapLayers.Feature feature : frame.features) {
                if (feature.key.equals(selected.key)) replacement = feature;
            }
            selected = replacement;
        }
    }

    /**
     * Opens a paged text screen that captures this instance, so Back returns to the same map with
     * its state intact.
     */
    private void showInfo() {
        GuiXFEarthMap map = this;
        field_146297_k.func_147108_a(new GuiScreen() {
            private int page;

            @Override
            @SuppressWarnings("unchecked")
            public void func_73866_w_() {
                field_146292_n.clear();
                field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 50, field_146295_m - 25, 100, 20, "Back"));
                field_146292_n.add(new GuiButton(1, 10, field_146295_m - 25, 60, 20, "Previous"));
                field_146292_n.add(new GuiButton(2, field_146294_l - 70, field_146295_m - 25, 60, 20, "Next"));
            }

            @Override
            protected void func_146284_a(GuiButton button) {
                // Previous stops at page 0; the upper bound is applied while drawing.
                if (button.field_146127_k == 0) field_146297_k.func_147108_a(map);
                else page = Math.max(0, page + (button.field_146127_k == 1 ? -1 : 1));
            }

            @Override
            public boolean func_73868_f() {
                return false;
            }

            @Override
            public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
                func_146276_q_();
                // Lines are 11 pixels high; the page keeps at least one row above the buttons.
                int rows = Math.max(1, (field_146295_m - 50) / 11);
                // Rebuilt every frame from the map's fields, so notices, attribution and the
                // selection stay current.
                String text = gripNotice + ". " + (roads == null ? "" : roads.credit)
                        + ". GRIP is a historical generalized inventory, unsuitable for navigation; coverage/topology may be incomplete. The Roads toggle controls GRIP and OSM. GRIP lines show prepared source routes independently of OSM selection and do not establish matching blocks. OSM: "
                        + (layers == null ? "\u00a9 OpenStreetMap contributors / ODbL" : layers.attribution)
                        + ". " + roadNotice
                        + ". Source coverage is unverified. Click again to cycle overlapping vector features. Administrative boundaries are informational. Claims use complete territorial ownership: faction color, orange safezones and red warzones; wilderness has no claim fill. Claims do not depend on geographic data or zoom. Terrain is off by default; enabling it shows bounded diagnostic outlines: cyan pending/unavailable, green eligible, red entirely deep water. Imported features differ from recorded generic generated fragments; processed road chunks do not prove current road blocks. "
                        + (selected == null ? "" : " Selected: " + selected.name + " / " + selected.category
                            + " / " + selected.source + " / " + selected.detail);
                List<?> lines = field_146289_q.func_78271_c(text, field_146294_l - 20);
                // Caps the page at the last one. Example: 25 lines with 10 rows give pages 0 to 2.
                page = Math.min(page, Math.max(0, (lines.size() - 1) / rows));
                for (int i = page * rows, y = 12; i < Math.min(lines.size(), (page + 1) * rows); i++, y += 11) {
                    func_73731_b(field_146289_q, lines.get(i).toString(), 10, y, 0xFFFFFF);
                }
                super.func_73863_a(mouseX, mouseY, partialTicks);
            }
        });
    }

    /**
     * Cancels pending layer work whenever the screen closes, including when the Info screen
     * replaces it.
     */
    @Override
    public void func_146281_b() {
        EarthMapLayerCache.cancel();
        dragging = false;
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private int left() {
        return 10;
    }

    private int top() {
        return 76;
    }

    /**
     * Width and height are at least 1, so fit never divides by zero.
     */
    private int viewWidth() {
        return Math.max(1, field_146294_l - 20);
    }

    private int viewHeight() {
        return Math.max(1, field_146295_m - 148);
    }

    /**
     * On-screen width of the whole profile at the current zoom; this needs data to be non-null.
     */
    private double mapWidth() {
        return data.profile.getWidth() * fit() * zoom;
    }

    private double mapHeight() {
        return data.profile.getHeight() * fit() * zoom;
    }

    /**
     * Scale that fits the profile inside the viewport while keeping its aspect ratio. Example:
     * viewport 400×200 and profile 1000×1000 give min(0.4, 0.2) = 0.2, so zoom 1 draws 200×200.
     */
    private double fit() {
        return Math.min((double) viewWidth() / data.profile.getWidth(), (double) viewHeight() / data.profile.getHeight());
    }

    /**
     * Screen x of the profile's left edge, chosen so centerX lands at the viewport centre.
     * Example: left 10, viewWidth 400, mapWidth 800 and centerX 0.5 give 210 − 400 = −190.
     */
    private double originX() {
        return left() + viewWidth() / 2.0 - centerX * mapWidth();
    }

    private double originZ() {
        return top() + viewHeight() / 2.0 - centerZ * mapHeight();
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    /**
     * Keeps the centre on the profile, so a map edge can reach the viewport centre but no further.
     */
    private void clampView() {
        if (data == null) return;
        centerX = clamp(centerX, 0, 1);
        centerZ = clamp(centerZ, 0, 1);
    }

    private boolean inside(int x, int y) {
        return x >= left() && x < left() + viewWidth() && y >= top() && y < top() + viewHeight();
    }

    /**
     * Keeps the profile point under the cursor fixed. It records the fraction under the mouse,
     * changes zoom, then solves for the centre that puts that fraction back under the mouse. At
     * the viewport centre the offset term is zero, so the centre equals the source fraction.
     */
    private void changeZoom(double factor, int mouseX, int mouseY) {
        if (data == null) return;
        double sourceX = (mouseX - originX()) / mapWidth();
        double sourceZ = (mouseY - originZ()) / mapHeight();
        // At a limit the factor has no effect, and the recomputed centre equals the old one.
        zoom = clamp(zoom * factor, 1, 32);
        centerX = sourceX - (mouseX - left() - viewWidth() / 2.0) / mapWidth();
        centerZ = sourceZ - (mouseY - top() - viewHeight() / 2.0) / mapHeight();
        EarthMapLayerCache.cancel();
        clampView();
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 4) {
            field_146297_k.func_147108_a(null);
            return;
        }
        if (button.field_146127_k == 17) {
            showInfo();
            return;
        }
        // Flips the layer bit and rewrites the label prefix by replacing its first two characters.
        if (button.field_146127_k >= 10 && button.field_146127_k < 17) {
            enabledLayers ^= 1 << (button.field_146127_k - 10);
            button.field_146126_j = ((enabledLayers & (1 << (button.field_146127_k - 10))) != 0 ? "+ " : "- ")
                + button.field_146126_j.substring(2);
            selected = null;
            // Button 15 is Claims, drawn from the local cache, so it leaves the server view alone.
            // The other toggles force a new lookup and an immediate request.
            if (button.field_146127_k != 15) {
                EarthMapLayerCache.cancel();
                roadView = "";
                roadTicks = 39;
            }
            return;
        }
        if (data == null) return;
        // Both zoom buttons anchor on the viewport centre; 1.5 and 2/3 undo each other.
        if (button.field_146127_k == 0 || button.field_146127_k == 1) changeZoom(button.field_146127_k == 0 ? 1.5 : 2.0 / 3.0, field_146294_l / 2, top() + viewHeight() / 2);
        if (button.field_146127_k == 2 && field_146297_k.field_71439_g != null) {
            centerX = data.mapX(field_146297_k.field_71439_g.field_70165_t);
            centerZ = data.mapZ(field_146297_k.field_71439_g.field_70161_v);
            clampView();
        }
        if (button.field_146127_k == 3) {
            zoom = 1.0;
            centerZ = centerX = 0.5;
        }
        // Reached after any remaining id, including ones matched by none of the branches above.
        EarthMapLayerCache.cancel();
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        super.func_73864_a(mouseX, mouseY, button);
        // A drag can start only inside the viewport with data loaded; the press point is kept to
        // tell a click from a drag.
        if (button == 0 && data != null && inside(mouseX, mouseY)) {
            dragging = true;
            pressX = lastX = mouseX;
            pressY = lastY = mouseY;
        }
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int button, long time) {
        if (dragging && button == 0 && data != null) {
            // Dividing the pixel motion by the map size turns it into a fraction of the profile.
            // Example: mapWidth 2000 and a 20-pixel move right shift centerX by −0.01.
            centerX -= (mouseX - lastX) / mapWidth();
            centerZ -= (mouseY - lastY) / mapHeight();
            EarthMapLayerCache.cancel();
            lastX = mouseX;
            lastY = mouseY;
            clampView();
        }
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int button) {
        super.func_146286_b(mouseX, mouseY, button);
        if (button == 0) {
            // Only a release inside the viewport within 4 pixels of the press selects; u and v are
            // fractions of the profile.
            if (dragging && inside(mouseX, mouseY) && Math.hypot(mouseX - pressX, mouseY - pressY) < 4) {
                double u = (mouseX - originX()) / mapWidth();
                double v = (mouseY - originZ()) / mapHeight();
                // The 5-pixel tolerance is converted to fractions. The previous key is passed only
                // when this click is within 4 pixels of the last selection click.
                selected = layers == null ? null : layers.select(u, v, 5 / mapWidth(), 5 / mapHeight(),
                    enabledLayers, selected != null && Math.hypot(mouseX - selectX, mouseY - selectY) < 4 ? selected.key : null);
                // When no vector feature matched, the claim under the point is tried.
                if (selected == null) selected = selectClaim(u, v);
                selectX = mouseX;
                selectY = mouseY;
            }
            dragging = false;
        }
    }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        int wheel = Mouse.getEventDWheel();
        // Turns raw display coordinates into GUI units and flips Y, which counts upward. Example:
        // display 1280×720 and GUI 640×360 map raw y 700 to 360 − 350 − 1 = 9.
        int mouseX = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int mouseY = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        if (wheel != 0 && inside(mouseX, mouseY)) {
            // 1.25 and 0.8 cancel, so one wheel step in and one out restore the zoom.
            changeZoom(wheel > 0 ? 1.25 : 0.8, mouseX, mouseY);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, I18n.func_135052_a("item.earth_map.name"), field_146294_l / 2, 7, 0xFFFFFF);
        if (data != null) {
            func_73732_a(field_146289_q, field_146289_q.func_78269_a(data.profile.getProfile() + "  1:"
                + data.profile.getEffectiveScale(), viewWidth()), field_146294_l / 2, 22, 0xCCCCCC);
        }
        func_73734_a(left() - 1, top() - 1, left() + viewWidth() + 1, top() + viewHeight() + 1, 0xFF777777);
        func_73734_a(left(), top(), left() + viewWidth(), top() + viewHeight(), 0xFF182333);
        // Shows the status text until data exists and matches the current world; the next tick
        // then re-requests.
        if (data == null || requestedWorld != field_146297_k.field_71441_e) drawStatus(message);
        else drawMap();

        if (field_146297_k.field_71439_g != null) {
            double x = field_146297_k.field_71439_g.field_70165_t;
            double z = field_146297_k.field_71439_g.field_70161_v;
            String position = String.format(Locale.ROOT, "X: %.1f   Z: %.1f", x, z);
            func_73732_a(field_146289_q, position, field_146294_l / 2, field_146295_m - 65, 0xFFFFFF);
            // Latitude and longitude appear only with a conversion and inside the profile. Outside
            // shows a warning; inside without a conversion shows nothing.
            if (data != null && data.hasGeographicConversion() && data.contains(x, z)) {
                func_73732_a(field_146289_q, I18n.func_135052_a("gui.hfr.earthmap.geographic",
                    String.format(Locale.ROOT, "%.5f", data.latitude(z)),
                    String.format(Locale.ROOT, "%.5f", data.longitude(x))),
                    field_146294_l / 2, field_146295_m - 53, 0xFFFFFF);
            } else if (data != null && !data.contains(x, z)) {
                func_73732_a(field_146289_q, I18n.func_135052_a("gui.hfr.earthmap.outside"), field_146294_l / 2, field_146295_m - 53, 0xFFCC66);
            }
        }
        func_73732_a(field_146289_q, field_146289_q.func_78269_a("Click: select | "
            + I18n.func_135052_a("gui.hfr.earthmap.controls") + " | \u00a9 OpenStreetMap contributors / ODbL", field_146294_l - 16),
            field_146294_l / 2, field_146295_m - 37, 0xAAAAAA);
        for (Object value : field_146292_n) {
            GuiButton button = (GuiButton) value;
            // Every button except Done stays disabled until data arrives.
            if (button.field_146127_k != 4) button.field_146124_l = data != null;
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private void drawStatus(String key) {
        List<?> lines = field_146289_q.func_78271_c(I18n.func_135052_a(key), Math.max(1, viewWidth() - 16));
        // Centres the wrapped lines vertically, 11 pixels per line.
        int y = top() + (viewHeight() - lines.size() * 11) / 2;
        for (Object line : lines) {
            func_73732_a(field_146289_q, line.toString(), field_146294_l / 2, y, 0xFFFFFF);
            y += 11;
        }
    }

    /**
     * Saves the scissor flag and box, clips drawing to the viewport, draws every layer, then
     * restores the state in finally even when drawing throws.
     */
    private void drawMap() {
        boolean scissorWasEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        scissor.clear();
        GL11.glGetInteger(GL11.GL_SCISSOR_BOX, scissor);
        int scale = new ScaledResolution(field_146297_k, field_146297_k.field_71443_c, field_146297_k.field_71440_d).func_78325_e();
        try {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            // GL scissor Y counts from the bottom in framebuffer pixels. Example: display height
            // 720, scale 2, top 76 and viewHeight 212 give a bottom edge of 288 GUI units and y =
            // 720 − 576 = 144.
            GL11.glScissor(left() * scale, field_146297_k.field_71440_d - (top() + viewHeight()) * scale,
                viewWidth() * scale, viewHeight() * scale);
            double mapWidth = mapWidth();
            double mapHeight = mapHeight();
            double originX = originX();
            double originZ = originZ();
            if (images != null) {
                // Moves to a later level while the level chosen so far is narrower than the
                // on-screen map and the candidate's 256-pixel tile count fits the budget. Example:
                // widths 512, 1024, 2048 with mapWidth 900 pick index 1, since 1024 is not below
                // 900.
                int level = 0;
                for (int index = 1; index < images.levels.length; index++) {
                    EarthMapImages.Level candidate = images.levels[index];
                    if ((long) ((candidate.width + 255) / 256) * ((candidate.height + 255) / 256) <= imageryTileBudget()
                            && images.levels[level].width < mapWidth) level = index;
                }
                EarthMapImages.Level image = images.levels[level];
                // Visible tile range: the edge fraction times the image size over 256, clamped to
                // the tiles that exist.
                int minimumTileX = Math.max(0, (int) Math.floor((left() - originX) / mapWidth * image.width / 256));
                int minimumTileZ = Math.max(0, (int) Math.floor((top() - originZ) / mapHeight * image.height / 256));
                int maximumTileX = Math.min((image.width - 1) / 256, (int) Math.floor((left() + viewWidth() - originX) / mapWidth * image.width / 256));
                int maximumTileZ = Math.min((image.height - 1) / 256, (int) Math.floor((top() + viewHeight() - originZ) / mapHeight * image.height / 256));
                boolean loading = false;
                for (int tileZ = minimumTileZ; tileZ <= maximumTileZ; tileZ++) {
                    for (int tileX = minimumTileX; tileX <= maximumTileX; tileX++) {
                        // A null texture is skipped and flagged; hasFailure decides between the
                        // missing and loading messages.
                        ResourceLocation texture = EarthMapTileCache.get(data, images, level, tileX, tileZ);
                        if (texture == null) {
                            loading = true;
                            continue;
                        }
                        field_146297_k.func_110434_K().func_110577_a(texture);
                        GL11.glColor4f(1, 1, 1, 1);
                        double x0 = originX + tileX * 256.0 / image.width * mapWidth;
                        double z0 = originZ + tileZ * 256.0 / image.height * mapHeight;
                        // The last tile may be partial. Example: image width 600 makes tile 2 span
                        // 512 to 600.
                        double x1 = originX + Math.min(image.width, (tileX + 1) * 256.0) / image.width * mapWidth;
                        double z1 = originZ + Math.min(image.height, (tileZ + 1) * 256.0) / image.height * mapHeight;
                        Tessellator tessellator = Tessellator.field_78398_a;
                        tessellator.func_78382_b();
                        tessellator.func_78374_a(x0, z1, 0, 0, 1);
                        tessellator.func_78374_a(x1, z1, 0, 1, 1);
                        tessellator.func_78374_a(x1, z0, 0, 1, 0);
                        tessellator.func_78374_a(x0, z0, 0, 0, 0);
                        tessellator.func_78381_a();
                    }
                }
                if (loading) func_73731_b(field_146289_q,
                    I18n.func_135052_a(EarthMapTileCache.hasFailure()
                        ? "gui.hfr.earthmap.images_missing"
                        : "gui.hfr.earthmap.loading"),
                    left() + 4, top() + 37, 0xFFFFFF);
            } else {
                func_73731_b(field_146289_q, I18n.func_135052_a("gui.hfr.earthmap.images_missing"), left() + 4, top() + 37, 0xFFCC66);
            }

            // GRIP tiles draw only when the Roads bit (bit 0) is set; drawClaims checks its own
            // bit.
            if (roads != null && (enabledLayers & 1) != 0) drawGrip(originX, originZ, mapWidth, mapHeight);
            drawClaims(originX, originZ, mapWidth, mapHeight);
            if (layers != null) layers.draw(originX, originZ, mapWidth, mapHeight, enabledLayers);
            String claimNotice = ClientClaimOverlayCache.notice();
            func_73731_b(field_146289_q, claimNotice.isEmpty()
                ? "Claims: faction color / orange safe / red war"
                : field_146289_q.func_78269_a(claimNotice, viewWidth() - 8), left() + 4, top() + 4, 0xFFFFFF);
            if ((enabledLayers & 0x40) != 0) func_73731_b(field_146289_q,
                "Terrain: cyan pending / green eligible / red deep water", left() + 4, top() + 15, 0xFFFFFF);
            func_73731_b(field_146289_q, "Source outlines; brighter = recorded generated evidence",
                left() + 4, top() + 26, 0xDDDDDD);
            func_73731_b(field_146289_q, field_146289_q.func_78269_a(gripNotice, viewWidth() - 8),
                left() + 4, top() + 48, 0xFFD777);
            func_73731_b(field_146289_q, "\u00a9 OpenStreetMap contributors / ODbL", left() + 4,
                top() + viewHeight() - 50, 0xEEEEEE);
            if (selected != null) {
                // Layer 5 and 6 labels come first; otherwise state 1 or 2 picks the generation
                // wording.
                String authority = selected.layer == 5 ? "Authoritative territory"
                    : selected.layer == 6 ? "Terrain diagnostic"
                    : selected.state == 1 ? "Recorded generic generated fragment"
                    : selected.state == 2 ? "Processed road chunk fragment (blocks unverified)"
                    : "Imported; generation unrecorded/unavailable here";
                String status = (selected.name.isEmpty() ? "Unnamed feature" : selected.name) + " | " + selected.category;
                func_73734_a(left() + 2, top() + viewHeight() - 38, left() + viewWidth() - 2, top() + viewHeight() - 2, 0xCC000000);
                func_73731_b(field_146289_q, field_146289_q.func_78269_a(status, viewWidth() - 8),
                    left() + 4, top() + viewHeight() - 36, 0xFFFFFF);
                func_73731_b(field_146289_q, field_146289_q.func_78269_a(selected.source + " | " + authority, viewWidth() - 8),
                    left() + 4, top() + viewHeight() - 25, 0xDDDDDD);
                func_73731_b(field_146289_q, field_146289_q.func_78269_a(selected.detail, viewWidth() - 8),
                    left() + 4, top() + viewHeight() - 14, 0xDDDDDD);
            } else if (!roadNotice.isEmpty()) {
                func_73731_b(field_146289_q, field_146289_q.func_78269_a("OSM/server layers: " + roadNotice, viewWidth() - 8),
                    left() + 4, top() + viewHeight() - 12, 0xFFFFFF);
            }

            if (field_146297_k.field_71439_g != null) {
                double markerX = originX + data.mapX(field_146297_k.field_71439_g.field_70165_t) * mapWidth;
                double markerZ = originZ + data.mapZ(field_146297_k.field_71439_g.field_70161_v) * mapHeight;
                // The square is clamped 5 pixels inside the viewport, so an off-screen player
                // shows at the edge; the suffix test below uses the unclamped position.
                int x = (int) clamp(markerX, left() + 5, left() + viewWidth() - 6);
                int z = (int) clamp(markerZ, top() + 5, top() + viewHeight() - 6);
                func_73734_a(x - 4, z - 4, x + 5, z + 5, 0xFF000000);
                func_73734_a(x - 2, z - 2, x + 3, z + 3, 0xFFFF4444);
                String label = I18n.func_135052_a("gui.hfr.earthmap.you");
                if (markerX < left() || markerX > left() + viewWidth()
                        || markerZ < top() || markerZ > top() + viewHeight()) {
                    label += ' ' + I18n.func_135052_a("gui.hfr.earthmap.offscreen");
                }
                int labelWidth = field_146289_q.func_78256_a(label);
                int labelX = (int) clamp(x + 8, left() + 2, left() + viewWidth() - labelWidth - 2);
                int labelY = (int) clamp(z - 13, top() + 2, top() + viewHeight() - 11);
                func_73734_a(labelX - 1, labelY - 1, labelX + labelWidth + 1, labelY + 10, 0xCC000000);
                func_73731_b(field_146289_q, label, labelX, labelY, 0xFFFFFF);
            }
        } finally {
            // Restores the saved box first, then the enable flag and the default colour.
            GL11.glScissor(scissor.get(0), scissor.get(1), scissor.get(2), scissor.get(3));
            if (scissorWasEnabled) GL11.glEnable(GL11.GL_SCISSOR_TEST);
            else GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColor4f(1, 1, 1, 1);
        }
    }

    /**
     * Imagery and the largest GRIP level share 32 tiles. Example: a last road level of 1024×512
     * uses 4 × 2 = 8, leaving 24. A negative result keeps imagery at level 0.
     */
    private int imageryTileBudget() {
        if (roads == null) return 32;
        EarthMapImages.Level level = roads.levels[roads.levels.length - 1];
        return 32 - ((level.width + 255) / 256) * ((level.height + 255) / 256);
    }

    /**
     * Returns null without a snapshot, with Claims off, or with no claim at the point. It converts
     * the fractions to blocks, maps them through the territory coordinate pair and looks the claim
     * up by chunk key.
     */
    private XFEarthMapLayers.Feature selectClaim(double u, double v) {
        ClientClaimOverlayCache.Snapshot snapshot = ClientClaimOverlayCache.get(dimension);
        if (snapshot == null || (enabledLayers & 0x20) == 0) return null;
        int x = (int) Math.floor(data.profile.getBounds().minimumX + u * data.profile.getWidth());
        int z = (int) Math.floor(data.profile.getBounds().minimumZ + v * data.profile.getHeight());
        ClowderTerritory.CoordPair coordinate = ClowderTerritory.getCoordPair(dimension, x, z);
        ClaimOverlayData.Claim claim = snapshot.byChunk.get(ClaimOverlayData.chunkKey(coordinate.x, coordinate.z));
        if (claim == null) return null;
        TerritoryCoordinateBounds.Bounds bx = TerritoryCoordinateBounds.forCoordinate(claim.chunkX);
        TerritoryCoordinateBounds.Bounds bz = TerritoryCoordinateBounds.forCoordinate(claim.chunkZ);
        // Builds a layer 5 feature whose key depends only on the chunk, with one four-corner
        // polygon from the territory bounds of the claim's chunk coordinates.
        return new XFEarthMapLayers.Feature("claim:" + claim.chunkX + "," + claim.chunkZ,
            claim.label, "Claim", "Territorial ownership", "Ownership is independent of terrain diagnostics",
            5, 2, claim.color, 0, new double[][] {{bx.minInclusive, bz.minInclusive, bx.maxExclusive,
            bz.minInclusive, bx.maxExclusive, bz.maxExclusive, bx.minInclusive, bz.maxExclusive}});
    }

    private void drawClaims(double originX, double originZ, double mapWidth, double mapHeight) {
        if ((enabledLayers & 0x20) == 0) return;
        ClientClaimOverlayCache.Snapshot snapshot = ClientClaimOverlayCache.get(dimension);
        if (snapshot == null || mapWidth <= 0 || mapHeight <= 0) return;
        double worldOriginX = data.profile.getBounds().minimumX;
        double worldOriginZ = data.profile.getBounds().minimumZ;
        // Visible block rectangle, computed as in requestRoads but without rounding or clamping;
        // it fills visibleClaims.
        snapshot.prepared.select(worldOriginX + (left() - originX) / mapWidth * data.profile.getWidth(),
            worldOriginZ + (top() - originZ) / mapHeight * data.profile.getHeight(),
            worldOriginX + (left() + viewWidth() - originX) / mapWidth * data.profile.getWidth(),
            worldOriginZ + (top() + viewHeight() - originZ) / mapHeight * data.profile.getHeight(),
            visibleClaims, null);
        // Saves the enable, blend, colour and line state changed below; it is popped in finally.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_CURRENT_BIT | GL11.GL_LINE_BIT);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glLineWidth(1);
            // First pass fills the cells, second pass outlines the flagged edges
            for (int pass = 0; pass < 2; pass++) {
                GL11.glBegin(pass == 0 ? GL11.GL_QUADS : GL11.GL_LINES);
                try {
                    for (PreparedClaims.Cell cell : visibleClaims) {
                        int color = cell.claim.color;
                        double x0 = originX + data.mapX(cell.x0) * mapWidth;
                        double x1 = originX + data.mapX(cell.x1) * mapWidth;
                        double z0 = originZ + data.mapZ(cell.z0) * mapHeight;
                        double z1 = originZ + data.mapZ(cell.z1) * mapHeight;
                        // Splits the packed RGB colour; fills use alpha 0.35 and edges 0.95.
                        GL11.glColor4f(((color >> 16) & 255) / 255.0f, ((color >> 8) & 255) / 255.0f,
                            (color & 255) / 255.0f, pass == 0 ? 0.35f : 0.95f);
                        if (pass == 0) {
                            GL11.glVertex2d(x0, z0);
                            GL11.glVertex2d(x1, z0);
                            GL11.glVertex2d(x1, z1);
                            GL11.glVertex2d(x0, z1);
                        } else {
                            // Only flagged edges are drawn, each as its own pair of line vertices.
                            if ((cell.edges & PreparedClaims.NORTH) != 0) {
                                GL11.glVertex2d(x0, z0);
                                GL11.glVertex2d(x1, z0);
                            }
                            if ((cell.edges & PreparedClaims.EAST) != 0) {
                                GL11.glVertex2d(x1, z0);
                                GL11.glVertex2d(x1, z1);
                            }
                            if ((cell.edges & PreparedClaims.SOUTH) != 0) {
                                GL11.glVertex2d(x1, z1);
                                GL11.glVertex2d(x0, z1);
                            }
                            if ((cell.edges & PreparedClaims.WEST) != 0) {
                                GL11.glVertex2d(x0, z1);
                                GL11.glVertex2d(x0, z0);
                            }
                        }
                    }
                } finally {
                    // glEnd in finally keeps begin and end paired if a cell throws.
                    GL11.glEnd();
                }
            }
        } finally {
            GL11.glPopAttrib();
            visibleClaims.clear();
        }
    }

    private void drawGrip(double originX, double originZ, double mapWidth, double mapHeight) {
        // Uses the first level until the map on screen is wider than it, then the last level.
        int levelIndex = mapWidth > roads.levels[0].width ? roads.levels.length - 1 : 0;
        EarthMapImages.Level image = roads.levels[levelIndex];
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            for (int tileZ = 0; tileZ < (image.height + 255) / 256; tileZ++) {
                for (int tileX = 0; tileX < (image.width + 255) / 256; tileX++) {
                    double x0 = originX + tileX * 256.0 / image.width * mapWidth;
                    double z0 = originZ + tileZ * 256.0 / image.height * mapHeight;
                    double x1 = originX + Math.min(image.width, (tileX + 1) * 256.0) / image.width * mapWidth;
                    double z1 = originZ + Math.min(image.height, (tileZ + 1) * 256.0) / image.height * mapHeight;
                    // Skips tiles outside the viewport; tiles whose texture is not ready are
                    // skipped silently.
                    if (x1 < left() || z1 < top() || x0 > left() + viewWidth() || z0 > top() + viewHeight()) continue;
                    ResourceLocation texture = EarthMapTileCache.get(data, roads, levelIndex, tileX, tileZ);
                    if (texture == null) continue;
                    field_146297_k.func_110434_K().func_110577_a(texture);
                    GL11.glColor4f(1, 1, 1, 1);
                    Tessellator tessellator = Tessellator.field_78398_a;
                    tessellator.func_78382_b();
                    tessellator.func_78374_a(x0, z1, 0, 0, 1);
                    tessellator.func_78374_a(x1, z1, 0, 1, 1);
                    tessellator.func_78374_a(x1, z0, 0, 1, 0);
                    tessellator.func_78374_a(x0, z0, 0, 0, 0);
                    tessellator.func_78381_a();
                }
            }
        } finally {
            GL11.glPopAttrib();
        }
    }

}
