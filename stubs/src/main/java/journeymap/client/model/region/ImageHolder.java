// Stand-in for JourneyMap's ImageHolder (another mod): a region's 512x512 map image, read from its PNG (blank when absent or
// unreadable) and written back when dirty; clear lets the image go until it is asked for again.
package journeymap.client.model.region;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import journeymap.client.texture.RegionTexture;

public class ImageHolder {
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Path imagePath;
    private final RegionTexture texture = new RegionTexture();
    private boolean dirty, blank = true, partialUpdate;

    ImageHolder(Path imagePath) {
        this.imagePath = imagePath;
        read();
    }

    private void read() {
        BufferedImage image = null;
        try { if (Files.isRegularFile(imagePath)) image = ImageIO.read(imagePath.toFile()); } catch (IOException unreadable) { image = null; }
        blank = image == null;
        texture.image = blank ? new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB) : image;
    }

    /** The image; a holder cleared since is read again from its PNG. */
    public BufferedImage getImage() {
        if (texture.image == null) read();
        return texture.image;
    }
    public RegionTexture getTexture() { return texture; }
    void setImage(BufferedImage image) { texture.image = image; }

    public void writeNextIO() {
        if (!dirty || texture.image == null) return;
        try {
            Files.createDirectories(imagePath.getParent());
            ImageIO.write(texture.image, "png", imagePath.toFile());
            dirty = false;
        } catch (IOException failed) {
            // dirty stays set: the image was not written.
        }
    }

    public void clear() { texture.image = null; }
}
