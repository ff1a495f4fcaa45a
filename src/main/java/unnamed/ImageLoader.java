package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    // Returns null when the image cannot be read.
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("ImageLoader: " + path + ": " + e);
            return null;
        }
    }
}
