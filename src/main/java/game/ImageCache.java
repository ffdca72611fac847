/*
 * Caches images by path in up to 50 slots and loads each new path once. loadImage adds the .png
 * suffix and, on failure, prints the error and shows the end screen.
 */
package game;

import javax.microedition.lcdui.Image;

abstract class ImageCache {
  static Image fallbackImage = loadImage("/res/fault");
  static Image[] images = new Image[50];
  static String[] paths = new String[ImageCache.images.length];
  static int cacheSize = 0;

  static void cacheImage(final Image image, final String path, final int index) {
    ImageCache.images[index] = image;
    ImageCache.paths[index] = path;
  }

  /**
   * Slots fill in order, so the first null path ends the search and triggers a load. With all 50
   * taken, unknown paths get fallbackImage without caching. A failed load caches null under its
   * path.
   */
  static Image getImage(final String path) {
    for (int i = 0; i < ImageCache.images.length; i++) {
      if (ImageCache.paths[i] == null) {
        final Image image = loadImage(path);
        cacheImage(image, path, cacheSize++);
        return image;
      }
      if (path.equals(ImageCache.paths[i])) {
        return ImageCache.images[i];
      }
    }
    return fallbackImage;
  }

  static Image loadImage(final String path) {
    Image image = null;
    try {
      image = Image.createImage(new StringBuffer().append(path).append(".png").toString());
    } catch (final Exception e) {
      System.out.println(new StringBuffer().append("___________>>>>> FEHLER loading: ").append(path).toString());
      e.printStackTrace();
      GameScreen.showEndScreen();
    }
    return image;
  }

}
