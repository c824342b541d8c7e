// Stand-in for JourneyMap's RegionTexture (another mod): a region image as a texture; nothing is drawn here, so it is never bound.
package journeymap.client.texture;

import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantLock;

public class RegionTexture {
    public BufferedImage image;
    private final ReentrantLock imageLock = new ReentrantLock();
    private long lastBound;

    public void lockImage() { imageLock.lock(); }
    public void unlockImage() { imageLock.unlock(); }
    public boolean isBound() { return lastBound != 0L; }
}
