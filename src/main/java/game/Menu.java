package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modes: 1 main, 2 player creation, 5 info, 6 settings and 8 high scores. Modes 3 and 4 show an
 * icon.
 */
public class Menu {

  int selected ;
  int count ;
  int mode;
  /** start of any cursor movements */
  int[] origin = {49, 65};

  /** will draw a background */
  final Image background = Resources.loadImage("/res/m/BG");
  /** image, changes */
  Image screen = null;
  final Image cursorImage = Resources.loadImage("/res/m/maus");
  /**used as the multipurpose table */
  final Image table = Resources.loadImage("/res/m/tbl");
  /**
   * Rectangles here are {x, y, w, h}.
   */
  final int[] tableRect = {27, 57, table.getWidth(), table.getHeight()};
  
  /** changeable area where the cursor currently is to be drawn ({x,y,w,h}) */
  final int[] cursorRect = {origin[0] - 12, tableRect[1],
      cursorImage.getWidth(), Resources.screenHeight - origin[1] - 34};
  /** button images at bottom */
  final Image backImage = Resources.loadImage("/res/m/back");
  final Image okImage = Resources.loadImage("/res/m/ok");

  final int rowHeight = 20;
  int rowY;
  boolean drawn = false;
  
  boolean selectable = false;
  
  Image [] icons = new Image[4];

  /**constructs a menu from specifications for mode*/
  public Menu(int _mode) {
    mode = _mode;
    switch(mode) {
    case 1://main menu
      drawn = false;
      rowY = origin[1] - 8;
      screen = Resources.loadImage("/res/m/main");
      
      count = 4;
      selected = 0;
      break;
    case 2://create pl
       drawn = false;
      selected = 0;
      count = 1;
      screen = Resources.loadImage("/res/m/pl8");
      rowY = origin[1] + 32;
      break;
    default:
      setMode(mode);
    }
  }

  /**sets what to draw */
  final void setMode(int _mode) {
    mode = _mode;
    switch(mode) {
      case 5://info
        screen = Resources.loadImage("/res/m/info8");
        break;
      case 6://settings
        screen = Resources.loadImage("/res/m/s8");
        rowY = origin[1] + 32;
        count = 1;
        selected = 0;
        break;
        case 8:
          screen = Resources.loadImage("/res/m/hs8");
          break;
    }
    drawn = false;
  }

  /**
   * Encodes the mode in the range of the result: mode 2 gives 10+, mode 3 gives 120+ or 20+, mode
   * 4 gives 220+. Mode 3 depends on whether the last mode 2 call had a selection above 0.
   */
  public int getSelectionY() {
      if(mode == 2) {
        if(selected == 0){
          selectable = false;
        }else{
          selectable = true;
        }
        return 10 + selected;
      }else if(mode == 3)
        if(!selectable)
          return 120 + selected;
        else
          return 20 + selected;
      else if (mode == 4)
        return 220 + selected;
    return selected;
  }

  /**
   * Selection runs from 0 to count inclusive and wraps; with count 4, moving up from 0 gives 4.
   */
  public void moveSelection(int n) {
    selected += n;
    if (selected < 0) {
      selected = count;
    }
    if (selected > count) {
      selected = 0;
    }
  }

  public void paintScreen(Graphics g) {

    /* clear background completely */
    g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
    paintBackground(g);
    paintTable(g);

    // The screen image is drawn last, so it lies over the background and table.
    g.drawImage(screen, origin[0], origin[1], 0);
  }

  /** redraws the table inside the given rectangle */
  void paintClipped(Graphics g, int[] rect) {
    g.setClip(rect[0], rect[1], rect[2], rect[3]);
    paintTable(g);
  }

  /**the clip must be correctly set*/
  void paintBackground(Graphics g){
    g.drawImage(background, 0, 0, 0);
  }

  /** draws the table at the appropiate position */
  void paintTable(Graphics g) {
    g.drawImage(table, tableRect[0], tableRect[1], 0);
  }

  
  /**
   * draws the buttons at the bottom, bit 1 selects back and bit 2 selects ok
   */
  void paintButtons(Graphics g, int mode) {
    int h = okImage.getHeight();
    g.setClip(0, Resources.screenHeight - h,
    Resources.screenWidth, h);
    // The background is repainted under the buttons to clear the previous ones.
    paintBackground(g);
    // walk through a bitmask bitwise
    if ((mode & 0x01) != 0) {
      g.drawImage(backImage, 0, Resources.screenHeight - h, 0);
    }

    if ((mode & 0x02) != 0) {
      g.drawImage(okImage, Resources.screenWidth
          - okImage.getWidth(), Resources.screenHeight - h,
          0);
    }
  }

  /**
   * does all drawing for static menu data
   */
  public void paintMenu(Graphics g, boolean force) {
    // The full screen is repainted only on the first call or when forced; later calls redraw only
    // the changing area.
    if (!drawn || force) {
      paintScreen(g);
      drawn = true;
    }
    int ny;
    switch (mode) {
      case 1://main
      case 2://pl8
        paintClipped(g, cursorRect);
        ny = rowY + selected * rowHeight;
        g.drawImage(cursorImage, cursorRect[0], ny,
            0);
        // The mask selects ok only for mode 1, and back and ok for mode 2.
        paintButtons(g, mode +1 );// mode 2,3
        break;
      case 3:
      case 4:
        paintClipped(g, new int[]{origin[0] + 43, origin[1] + 47, 49, 60 });
        // selected must stay below the 4 icon slots.
        g.drawImage(icons[selected], origin[0] +48, origin[1] +47, 0);
        paintButtons(g, 1);
        break;
      case 5://info
      case 8://hs8
        paintClipped(g, tableRect);
        g.drawImage(screen, origin[0], origin[1],
            0);
        
        paintButtons(g, 2);
        break;
      case 6: //settings
        // The redrawn area skips the top 30 px of the cursor area.
        paintClipped(g, new int[] {cursorRect[0], cursorRect[1] + 30, cursorRect[2], cursorRect[3]});
        ny = rowY + selected * rowHeight;
        g.drawImage(cursorImage, cursorRect[0], ny, 0);
       paintButtons(g, 2);
       break;
    }
  }
}
