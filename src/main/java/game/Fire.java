/*
 * Application entry point that builds the GameScreen canvas once in the constructor, shows it
 * whenever the platform starts the application, and offers a static quit that ends the application
 * through the single stored instance.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Fire extends MIDlet {
   Canvas canvas;
   static Fire instance;

   public Fire() {
      System.out.println("huhu");
      canvas = new GameScreen();
      instance = this;
   }

   public void startApp() {
      Display.getDisplay(this).setCurrent(canvas);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }


   public static void quit() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }

}
