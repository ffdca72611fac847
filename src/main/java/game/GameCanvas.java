/*
 * Runs one scrolling level: the constructor loads the level's column codes, item table and images,
 * handleKey turns keys into run, brake, jump and fire state, and render draws one frame. After the
 * intro card, each render applies pending removals, drains energy while moving, updates speed and
 * scroll, draws the backdrop and the ground columns, spawns and collides items, then gives the
 * sprite its target ground height. Screen positions come from distance plus columnIndex: columns
 * leave on the left as distance falls, and item x values are offset by both. Static flags let
 * other code queue item removals and HUD redraws for the next frame.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas {

  /**
   * Sets disposed first; render draws nothing past the intro card once it is set, and drawItems
   * and drawEffects return early on the nulled arrays.
   */
  final void dispose() {
    disposed = true;
    hero.releaseImage();
    hero = null;
    groundImage = null;
    skyImage = null;
    itemColumns = null;
    effects = null;
    items = null;
    columnFlags = null;
    itemWidths = null;
    System.gc();
  }

  final int rowHeight = 52;
  /**
   * Row r serves ground code r. The second value is the strip height shown above horizonY and the
   * third is how far above horizonY groundImage is placed, so for row 1 image rows 30 to 106 fill
   * the 76 pixels ending at horizonY. Row 0 sizes gates and raised blocks.
   */
  final int[][] zoneTable = { { 2, 28, 30 }, { 31, 76, 106 }, { 107, 27, 134 }, { 155, 78, 232 }, { 233, 78, 310 } };
  /**
   * Level 1 counterpart of zoneTable, chosen by the low two bits of a column code.
   */
  final int[][] segmentTable = { { 0, 82, 82 }, { 82, 82, 164 }, { 164, 82, 246 } };
  /**
   * Fire cooldown in frames, indexed by level in spawnPlayerItem; level 1 gives 5. render lowers
   * cooldown by one each frame.
   */
  final byte[] cooldownByLevel = { 10, 5, 3, 2 };
  final int[] bottomRects = { 134, 21, 89 };
  final int laneHeight = 76;
  final byte startLives = 3;
  final int itemSpacing = 50;
  final int stripHeight = 77;
  final int blockWidth = 88;
  /**
   * 76 / 6 = 12 pixels; column codes give heights in these units.
   */
  final int unitHeight = zoneTable[1][1] / 6;
  int backdropY = 84;
  final int horizonY = Resources.screenHeight - 20;
  final int baseY = 172;
  /**
   * Converts a gate's screen y, which is based on horizonY, to a ground y based on baseY for
   * calcGroundY.
   */
  final int offsetY = horizonY - baseY;
  final int playerX = 120;
  final int margin = 12;
  final int skyHeight = Hud.getHeight();
  GameItem[] items;
  GameItem[] effects = new GameItem[24];
  int[] itemColumns;
  int[] itemWidths;
  SpriteAnimation hero;
  byte[][] levelData;
  boolean disposed = false;
  final int[] bgColors = { 0x40E0, 0x1735A4, 0xB6F8FE };
  final int[] fillColors = { 0xE08000, 0x979695, 0xB6F8FE };
  Image skyImage;
  Image groundImage;
  int[] gateXs = null;
  int[] gateYs = null;
  boolean[] gateUp = null;
  int backdropHeight;
  boolean scrolling = false;
  int level;
  int playerNumber;
  int area;
  boolean brakeHeld = false;
  boolean jumpActive = false;
  boolean descending = false;
  boolean shielded = false;
  int spawnCount;
  boolean firstFrame;
  int distance = 0;
  int bgScroll = 0;
  byte speed = 0;
  byte frameTimer = 2;
  byte jumpTimer = 3;
  byte prevSpeed = 0;
  int savedY;
  int heroHeight;
  int lastY;
  boolean firstCheck = true;
  int columnIndex = 0;
  int scrollPos = 0;
  int pendingOffset;
  /**
   * Set by markDead and applied at the start of the next render. Only one index per array is held,
   * so a second call before then replaces the first.
   */
  static int removeItemIndex = -1;
  static int removeEffectIndex = -1;
  static boolean removalPending = false;
  int lastColumnSpawned = 0;
  int levelIndex = 0;
  int cooldown = 4;
  int lastSpawn = 0;
  int gateCount = 0;
  boolean hasGates = false;
  int zoneStart = 0;
  int backdropStep = 1;
  byte energyTimer = 8;
  byte introTimer = 16;
  boolean intro = true;
  boolean suspended = false;
  boolean stopped = false;
  /**
   * Stored while the intro card shows and read by the static drawScoreScreen.
   */
  static int currentColor = 0;
  static int currentLevel = 1;
  byte[] columnFlags;
  int[][] activeTable;
  int stepWidth;
  int floorY;
  boolean clearPending;
  String message;
  static boolean redrawHud = false;
  static boolean showResult = false;
  static boolean runHeld = false;
  static boolean noJump = false;

  /**
   * Order matters: levelData and columnFlags must be loaded before findLevelColumn, and
   * columnIndex must be known before allocateGateArrays, which counts gates only from that column
   * on.
   */
  public GameCanvas(final int playerNumber, final int level, final int startArea) {
    this.levelData = Session.screen.loadTable(level);
    tickCount = 0;
    if (level == 4) {
      this.backdropY = 50;
    }
    this.playerNumber = playerNumber;
    this.level = level;
    GameItem.nextArea = startArea;
    this.items = new GameItem[16];
    this.itemColumns = new int[this.items.length];
    this.itemWidths = new int[this.items.length];
    GameItem.resetOffset();
    this.columnFlags = Session.screen.readResource(new StringBuffer().append("data").append(level).toString());
    // Level 1 uses the three-row segment table and 77-pixel columns; other levels use zoneTable
    // and 76.
    if (level == 1) {
      this.activeTable = this.segmentTable;
      this.stepWidth = 77;
    } else {
      this.activeTable = this.zoneTable;
      this.stepWidth = 76;
    }
    this.floorY = 172;
    this.hero = new SpriteAnimation();
    this.heroHeight = this.hero.getBounds()[3];
    this.area = startArea;
    this.skyImage = Resources.loadImage(new StringBuffer().append("/res/b/l").append(level).toString());
    this.backdropHeight = this.skyImage.getHeight();
    this.groundImage = Resources.loadImage(new StringBuffer().append("/res/b/e").append(level).toString());
    this.speed = 0;
    runHeld = false;
    noJump = false;
    // startArea counts from 1, findLevelColumn from 0.
    this.columnIndex = this.findLevelColumn(startArea - 1);
    this.allocateGateArrays(this.columnIndex);
    this.scrollPos = 0;
    Hud.setFillColor(this.bgColors[level - 1]);
    Session.clearCharge();
    this.firstFrame = true;
  }

  /**
   * Treats levelData entries whose second value is 0 as area starts and returns the column of the
   * target-th one, counting from 0. It also sets levelIndex there so spawning resumes from that
   * entry. With fewer matches it returns 0 and leaves levelIndex as it was.
   */
  int findLevelColumn(final int target) {
    int found = 0;
    for (int i = 0; i < this.levelData.length; i++) {
      // The same index i is used on columnFlags; zoneStart keeps the last 0x40-flagged index seen
      // before the match, reduced modulo screenWidth.
      if ((this.columnFlags[i] & 0x40) != 0 && this.columnFlags[i] > -1)
        this.zoneStart = i % Resources.screenWidth;
      if (this.levelData[i][1] == 0)
        if (found++ == target) {
          this.levelIndex = i;
          return this.levelData[i][0];
        }
    }
    return 0;
  }

  /**
   * Sizes the three gate arrays to the number of 0x20 columns from the given column to the end;
   * drawLevel fills them as those columns scroll in.
   */
  void allocateGateArrays(final int from) {
    int count = 0;
    for (int k = from; k < this.columnFlags.length; k++) {
      if ((this.columnFlags[k] & 0x20) != 0)
        count++;
      if ((this.columnFlags[k] & 8) != 0)
        this.hasGates = true;
    }
    this.gateXs = new int[count];
    this.gateYs = new int[count];
    this.gateUp = new boolean[count];
  }

  /**
   * Keys only change flags and speed; movement happens in updateMotion on the next render.
   */
  public void handleKey(final int key, final boolean pressed) {
    if (this.intro)
      return;
    switch (key) {
      case Canvas.KEY_NUM6:
      case Resources.KEY_RIGHT:
        runHeld = pressed;
        break;
      case Canvas.KEY_NUM4:
      case Resources.KEY_LEFT:
        // Braking cancels running, so after left is released the sprite coasts until right is
        // pressed again.
        this.brakeHeld = pressed;
        runHeld = false;
        break;
      case Resources.KEY_UP:
      case Canvas.KEY_NUM2:
        // A jump while moving raises speed to at least 3 and doubles it, so speed 4 becomes 8 and
        // speed 5 becomes 10. jumpTimer 4 keeps jumpActive for five updateMotion calls, 6 for
        // seven.
        if (pressed && !this.jumpActive) {
          this.savedY = this.hero.getYPos();
          jumpActive = true;
          this.jumpTimer = 4;
          if (this.speed > 0) {
            this.jumpTimer = 6;
            this.prevSpeed = this.speed;
            if (this.speed < 3)
              this.speed = 3;
            this.speed *= 2;
          }
          this.hero.startMove(this.speed);
          Effects.playMenu();
        }
        break;
      case Canvas.KEY_NUM3:
        // Runs and jumps in one press; the jump speed is at least 2 * 2 = 4, and no jump starts
        // while noJump is set.
        runHeld = pressed;
        if (pressed && !this.jumpActive)
          if (!noJump) {
            this.savedY = this.hero.getYPos();
            this.jumpActive = true;
            this.jumpTimer = 6;
            this.prevSpeed = this.speed;
            if (this.speed < 2)
              this.speed = 2;
            this.speed *= 2;
            this.hero.startMove(this.speed);
            Effects.playMenu();
          }
        break;
      case Canvas.KEY_NUM5:
      case Resources.KEY_FIRE:
      case Canvas.KEY_NUM8:
        // While cooldown runs, both press and release are dropped.
        if (this.cooldown > 0)
          return;
        if (pressed) {
          // The item spawns only when consumeCharge returns true; if either array has no free
          // slot, nothing appears.
          if (Session.consumeCharge()) {
            this.spawnPlayerItem();
            Effects.playWin();
          }
        }
        break;
      case Resources.KEY_SOFT_LEFT:
        Session.refreshScreen();
        break;

    }

  }

  /**
   * Speed changes on frame countdowns. Running adds 1 every third call up to 5, coasting subtracts
   * 3 every second call down to 0, and braking subtracts 4 every second call. The world then
   * scrolls by speed while the sprite is pulled back toward a fifth of the screen width.
   */
  void updateMotion() {
    // Clamps a doubled jump speed, which can reach 10, before it is used.
    if (this.speed > 8) {
      this.speed = 8;
    }
    if (this.jumpActive) {
      this.jumpTimer--;
      if (this.jumpTimer < 0) {
        this.jumpActive = false;
      }
    }
    if (runHeld) {
      this.frameTimer--;
      if (this.frameTimer < 0) {
        this.frameTimer = 2;
        if (this.speed < 5)
          this.speed++;
      }
    } else if (!runHeld && !this.brakeHeld) {
      this.frameTimer--;
      if (this.frameTimer < 0) {
        this.frameTimer = 1;
        this.speed -= 3;
        if (this.speed < 0)
          this.speed = 0;
      }
    }
    if (this.brakeHeld) {
      this.frameTimer--;
      if (this.frameTimer < 0) {
        this.frameTimer = 1;
        this.speed -= 4;
        // Reverse speed, down to -3, is allowed only once distance is below -12; nearer the start,
        // speed stops at 0.
        if (this.speed < 0 && this.distance >= -12)
          this.speed = 0;
        else if (this.speed < -3)
          this.speed = -3;
      }
    }
    this.hero.setState(this.speed);
    final int xPos = this.hero.getXPos();
    int delta = 0;
    // Past a fifth of the screen the sprite steps back 2 while the world scrolls 2 more, so it
    // drifts toward that point. It moves forward by speed only in the left half of the screen and
    // only while not braking.
    if (xPos > Resources.screenWidth / 5) {
      this.distance -= 2;
      this.bgScroll -= this.backdropStep;
      delta -= 2;
    }
    if (xPos < Resources.screenWidth / 2 && !this.brakeHeld)
      delta += this.speed;
    this.hero.xPos += delta;
    this.distance -= this.speed;
    // With backdropStep 1, speed 1 would give 1 * 1 / 2 = 0, so it is handled on its own; speed 4
    // gives 2.
    if (this.speed == 1) {
      this.bgScroll -= this.backdropStep;
    } else {
      this.bgScroll -= this.speed * this.backdropStep / 2;
    }
  }

  /**
   * Walks rightward from distance, counting each column as 50 wide if its code is negative and
   * stepWidth wide otherwise. Returns the first column whose right edge passes x, together with
   * that edge, or null past the last column. For example, with distance -10, stepWidth 76 and x
   * 120, the edges are 66 and then 142, so the second column is returned with 142.
   */
  int[] findColumnAt(final int x) {
    int pos = this.distance;
    for (int col = this.columnIndex; col < this.columnFlags.length; col++) {
      if (this.columnFlags[col] < 0)
        pos += 50;
      else
        pos += this.stepWidth;
      if (pos > x)
        return new int[] { col, pos };
    }
    return null;
  }

  /**
   * The value from groundYAt is a ground y at the sprite's position within its column; a larger y
   * is lower.
   */
  void checkEnergy() {
    final int xPos = this.hero.getXPos();
    final int[] hit = this.findColumnAt(xPos);
    final int col = hit[0];
    // The offset inside the column is stepWidth minus the gap to its right edge; an edge at 142
    // and x 120 give 76 - 22 = 54.
    final int targetY = this.groundYAt(col, this.stepWidth - (hit[1] - xPos));
    // Height changes are judged only while hero.active is false; the first such check just records
    // the ground.
    if (!this.hero.active) {
      if (this.firstCheck) {
        this.lastY = targetY;
        this.firstCheck = false;
      } else {
        // A drop of between a third and one and a half heroHeight costs energy. For example, a
        // drop of 20 gives (-20)/8 = -2.
        if (targetY > this.lastY + this.heroHeight / 3 && !this.firstCheck) {
          // Drops or rises of more than one and a half units set target -1 and leave lastY
          // unchanged.
          if (targetY > this.lastY + this.heroHeight * 3 / 2) {
            System.out.println(new StringBuffer().append("eins ").append(this.lastY).append(" - ").append(targetY)
                .toString());
            this.hero.setTargetY(-1);
            return;
          }
          System.out.println(new StringBuffer().append("ENERGIE_ABZUG: ").append(targetY - this.lastY).toString());
          Session.addEnergy((this.lastY - targetY) / 8);
        } else if (this.lastY > targetY + this.heroHeight * 3 / 2 && !this.firstCheck) {
          System.out.println(new StringBuffer().append("zwei ").append(this.lastY).append(" - ").append(targetY)
              .toString());
          this.hero.setTargetY(-1);
          return;
        } else {
          this.firstCheck = false;
        }
        // lastY takes the sprite's current y rather than targetY, so the next comparison starts
        // from where the sprite actually is.
        this.lastY = this.hero.getYPos();
      }
    }
    this.hero.setTargetY(targetY);
    // Before a gap column coded -1, the sprite also gets the ground at the start of the column
    // after the gap.
    if (col < this.columnFlags.length - 2 && this.columnFlags[col + 1] == -1) {
      this.hero.setNextGroundY(this.groundYAt(col + 2, 0));
    }
  }

  /**
   * A negative offset moves the item to the previous column and wraps the offset, storing both in
   * item.column and item.bonus. For example, column 5 with offset -10 and stepWidth 76 gives
   * column 4, offset 66.
   */
  int placeItem(int column, int offset, final GameItem item) {
    if (offset < 0) {
      column--;
      item.column = column;
      offset += this.stepWidth;
      item.bonus = offset;
    }
    return this.groundYAt(column, offset);
  }

  int groundYAt(final int index, final int offset) {
    return this.calcGroundY(index, offset, false);
  }

  /**
   * Maps a column code and an x offset inside the column to a ground y, where a larger y is lower;
   * -1 marks a gap. Level 1 reads only the 0x60 bits, so 0x20 gives 172 - 8 = 164. Other levels
   * first drop the 0x40 marker. Then code 3 is a flat 120, codes 4 and 1 are slopes, 0x10 codes
   * are blocks or gates, and 8-flagged codes rise by whole unitHeight steps. The flag argument is
   * not read.
   */
  int calcGroundY(final int index, final int offset, final boolean flag) {
    int code = this.columnFlags[index];
    if (code < 0) {
      return -1;
    }
    if (this.level == 1) {
      return this.floorY - (code & 0x60) / 4;
    }
    if ((code & 0x40) != 0)
      code -= 64;
    if (code == 3) {
      return 120;
    }
    if (code == 4) {
      // The 100000 factors cancel, leaving offset * 76 / (76 + 33) with zoneTable; offset 54 drops
      // 4104 / 109 = 37 pixels below 120.
      return 120 + offset * this.activeTable[1][1] * 100000 / ((this.stepWidth + 33) * 100000);
    }
    if (code == 1) {
      // Code 1 rises by the same amount: offset 54 gives 172 - 37 = 135.
      return this.floorY - offset * this.activeTable[1][1] * 100000 / ((this.stepWidth + 33) * 100000);
    }
    if ((code & 0x10) != 0) {
      if ((code & 0x20) != 0) {
        // A moving gate reports its current drawn y shifted by offsetY. If no gate is registered
        // for this column yet, the code falls through to the block formula below.
        for (int k = 0; k < this.gateXs.length; k++) {
          if (this.gateXs[k] == index) {
            return this.gateYs[k] - this.offsetY;
          }
        }
      } else if ((code & 8) != 0) {
        // Code 0x13 means floorY minus 3 units, that is 172 - 36 = 136.
        return this.floorY - (code - 24) * this.unitHeight;
      }
      return this.floorY - (code - 16) * this.unitHeight;
    }
    if ((code & 8) != 0) {
      // For example, code 10 gives 172 - 2 * 12 = 148.
      return this.floorY - (code - 8) * this.unitHeight;
    }
    return this.floorY;
  }

  /**
   * Returns the first null index, or -1 when every slot is taken.
   */
  int findFreeSlot(final GameItem[] slots) {
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] == null) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Builds an item from levelData row entry. The fourth value is its offset in tenths of a column,
   * so 5 with stepWidth 76 gives 38, and a negative third value marks the item as turning. The
   * item goes into the column left of the one being drawn, recorded in itemColumns. When the array
   * is full the entry is dropped, and spawnItemsUpTo still moves past it.
   */
  void spawnItem(final int entry, int column) {
    final int slot = this.findFreeSlot(this.items);
    if (slot < 0) {
      System.out.println("VERDAMMTE SCHEISSE, Items-Array in Class Game zu klein");
      return;
    }
    column--;
    this.itemWidths[slot] = this.stepWidth * this.levelData[entry][3] / 10;
    this.items[slot] = new GameItem(this.levelData[entry][1], this.groundYAt(column, this.itemWidths[slot]),
        this.levelData[entry][2], this.stepWidth, this.itemSpacing, column, this.itemWidths[slot], slot, this);
    if (this.levelData[entry][2] < 0) {
      this.items[slot].turning = true;
    }
    this.itemColumns[slot] = column;
  }

  /**
   * Setting itemColumns to -1 keeps the freed slot from matching any column in
   * removeItemsInColumn.
   */
  void removeSlot(final GameItem[] slots, final int index) {
    if (slots[index] != null) {
      slots[index] = null;
      if (slots == this.items) {
        this.itemColumns[index] = -1;
      }
    }
  }

  /**
   * Types 14 and 15 outlive their column scrolling off; every other item in the column is removed,
   * and null slots are ignored by removeSlot.
   */
  void removeItemsInColumn(final int column) {
    for (int i = 0; i < this.items.length; i++) {
      if ((this.items[i] == null || this.items[i].type != 14 && this.items[i].type != 15) && this.itemColumns[i] == column) {
        this.removeSlot(this.items, i);
      }
    }
  }

  /**
   * Only records the index; render clears the slot on its next call, before drawLevel and
   * drawItems walk the arrays. A true playerItem targets items, false targets effects.
   */
  static void markDead(final int index, final boolean playerItem) {
    removalPending = true;
    System.out.println(new StringBuffer().append("dead").append(index).toString());
    if (playerItem) {
      removeItemIndex = index;
    } else {
      removeEffectIndex = index;
    }
  }

  /**
   * Spawns the remaining levelData entries, in table order, while their column is left of the
   * given one, and stops at the first that is not. lastColumnSpawned then keeps drawLevel from
   * calling again for this column.
   */
  void spawnItemsUpTo(final int column) {
    int entry = this.levelIndex;
    while (column > this.levelData[entry][0]) {
      this.spawnItem(entry, column);
      this.levelIndex++;
      entry++;
    }
    this.lastColumnSpawned = column;
  }

  /**
   * An item is tested only when isReady is false and its centre lies between 24 pixels left of and
   * 4 pixels right of the sprite's x. overlaps then compares vertical extents only. Any exception
   * ends item and effect drawing for the frame and prints its message.
   */
  void drawItems(final Graphics graphics) {
    try {
      if (this.items == null) {
        return;
      }
      if (this.hero == null) {
        return;
      }
      if (this.effects == null) {
        return;
      }
      final int xPos = this.hero.getXPos();
      for (int i = 0; i < this.items.length; i++) {
        if (this.items[i] != null) {
          // Item x is measured from the first column on screen, so subtracting columnIndex *
          // stepWidth and adding distance gives screen x.
          final int x = this.distance - this.columnIndex * this.stepWidth + this.items[i].getX();
          if (x + this.items[i].halfWidth < xPos + 4 && x + this.items[i].halfWidth > xPos - 24 && !this.items[i].isReady()) {
            final int[] hit = this.items[i].getBounds();
            if (hit == null) {
              this.items[i].renderPath(graphics, x);
              continue;
            }
            if (this.overlaps(this.hero.getBounds(), hit)) {
              this.hero.getBounds();
              this.items[i].updateState(this.hero);
              // A final item is finished and not drawn this frame.
              if (this.items[i].isFinal()) {
                this.items[i].finishForced();
                continue;
              }
            }
          }
          this.items[i].renderPath(graphics, x);
        }
      }
      for (int i = 0; i < this.effects.length; i++) {
        if (this.effects[i] != null) {
          this.effects[i].paintBullet(graphics);
        }
      }
    } catch (final Exception e1) {
      System.out.println(e1.getMessage());
    }
  }

  /**
   * Draws every item a second time through renderAt, passing only the scroll base x; render calls
   * it after checkEnergy.
   */
  void drawEffects(final Graphics graphics) {
    if (this.items == null) {
      return;
    }
    for (int i = 0; i < this.items.length; i++) {
      if (this.items[i] != null) {
        final int x = this.distance - this.columnIndex * this.stepWidth;
        this.items[i].renderAt(graphics, x);
      }
    }
  }

  /**
   * Uses only index 1, the top, and index 3, the height, of each box, and raises the second box's
   * top by half its height. For example, a first box at 100 with height 20 and a second at 130
   * with height 20 overlap, since 120 is not below 130 - 10 and 100 is not beyond 150.
   */
  boolean overlaps(final int[] first, final int[] second) {
    if (first[1] + first[3] < second[1] - second[3] / 2)
      return false;
    if (first[1] > second[1] + second[3])
      return false;
    return true;
  }

  /**
   * The cooldown starts even when no slot is free. When both arrays have room, it adds an effect
   * given the hero's bounds and the nearest item ahead, adds a matching item and switches the
   * sprite to firing.
   */
  void spawnPlayerItem() {
    if (this.cooldown > 0) {
      return;
    }
    this.cooldown = this.cooldownByLevel[this.level];
    final GameItem nearest = this.findNearestItem(this.hero.getXPos());
    final int effectSlot = this.findFreeSlot(this.effects);
    final int itemSlot = this.findFreeSlot(this.items);
    if (effectSlot > -1 && itemSlot > -1) {
      final int[] bounds = this.hero.getBounds();
      this.effects[effectSlot] = new GameItem(effectSlot, bounds, nearest, this);
      final int xPos = this.hero.getXPos();
      System.out.println(new StringBuffer().append("Jolly at ").append(xPos).toString());
      this.items[itemSlot] = new GameItem(itemSlot, bounds, this);
      this.hero.setFiring();
    }
  }

  void addItem(final int type, final int lane) {
    final int slot = this.findFreeSlot(this.items);
    if (slot < 0) {
      return;
    }
    this.items[slot] = new GameItem(slot, type, lane, this);
  }

  /**
   * Returns the item with the smallest getDrawX greater than xPos, skipping -1, or null if there
   * is none; 2000000 starts above any screen x.
   */
  GameItem findNearestItem(final int xPos) {
    int nearest = -1;
    int bestTime = 2000000;
    for (int idx = 0; idx < this.items.length; idx++) {
      if (this.items[idx] != null) {
        final int time = this.items[idx].getDrawX();
        if (time > -1 && time < bestTime && time > xPos) {
          nearest = idx;
          bestTime = time;
        }
      }
    }
    if (nearest > -1) {
      return this.items[nearest];
    }
    return null;
  }

  /**
   * Called when a 50-wide gap column scrolls off. distance then grows by 50 rather than stepWidth,
   * so items move by the difference, 76 - 50 = 26.
   */
  void shiftItems() {
    for (int i = 0; i < this.items.length; i++) {
      if (this.items[i] != null) {
        this.items[i].advance(this.stepWidth - 50);
      }
    }
  }

  /**
   * Draws the ground columns from distance rightward until past screenWidth + blockWidth, spawning
   * items and registering gates as columns first appear. hasGates is cleared and set again only if
   * a visible raised column has the 8 flag.
   */
  void drawLevel(final Graphics graphics) {
    this.hasGates = false;
    // A column is dropped once distance lies more than two columns plus 12 pixels to the left, for
    // example below -164 with stepWidth 76. Its width is added back so the remaining columns keep
    // their screen positions.
    if (this.distance < this.stepWidth * -2 - 12) {
      if (this.columnFlags[this.columnIndex] == -1) {
        this.distance += 50;
        GameItem.addScroll(-1);
        this.shiftItems();
      } else {
        this.distance += this.stepWidth;
      }
      this.removeItemsInColumn(this.columnIndex);
      this.scrolling = true;
      this.columnIndex++;
    }
    int pos = this.distance;
    int col = this.columnIndex;
    while (pos < Resources.screenWidth + this.blockWidth) {
      if (col >= this.columnFlags.length) {
        return;
      }
      if (this.columnFlags[col] < 0) {
        pos += 50;
        // lastSpawn makes addScroll(1) run once per gap column.
        if (col > this.lastSpawn) {
          GameItem.addScroll(1);
          this.lastSpawn = col;
        }
        if (col > this.lastColumnSpawned) {
          this.spawnItemsUpTo(col);
        }
      } else {
        if ((this.columnFlags[col] & 0x10) != 0) {
          byte code = this.columnFlags[col];
          if ((code & 8) != 0) {
            code -= 8;
            this.hasGates = true;
          }
          if ((code & 0x40) != 0 && code > -1) {
            code -= 64;
            this.zoneStart = this.columnIndex;
          }
          if ((code & 0x20) != 0) {
            // A gate is registered only the first time its column is reached; spawnItemsUpTo raises
            // lastColumnSpawned right after.
            if (col > this.lastColumnSpawned) {
              // After 8 and 64 are removed, 48 stands for the 0x20 and 0x10 bits, leaving the gate
              // height in units; heights below 2 start moving up.
              this.gateYs[this.gateCount] = this.horizonY - (code - 48) * this.unitHeight;
              if (code - 48 < 2) {
                this.gateUp[this.gateCount] = true;
              } else {
                this.gateUp[this.gateCount] = false;
              }
              this.gateXs[this.gateCount++] = col;
            }
            for (int i = 0; i < this.gateXs.length; i++) {
              if (col == this.gateXs[i]) {
                if (this.gateUp[i]) {
                  // Each frame a gate is drawn it moves 3 pixels, and it reverses at horizonY or
                  // just below the HUD plus one block height.
                  this.gateYs[i] -= 3;
                } else {
                  this.gateYs[i] += 3;
                }
                if (this.gateYs[i] > this.horizonY || this.gateYs[i] < this.skyHeight + this.activeTable[0][1] + 2) {
                  this.gateUp[i] = !this.gateUp[i];
                }
                graphics.setClip(pos, this.gateYs[i] - this.activeTable[0][1], this.blockWidth, this.activeTable[0][1]);
                graphics.drawImage(this.groundImage, pos, this.gateYs[i] - this.activeTable[0][2], 0);
                break;
              }
            }
          } else {
            final int y = this.horizonY - (code - 16) * this.unitHeight;
            graphics.setClip(pos, y - this.activeTable[0][1], this.blockWidth, this.activeTable[0][1]);
            graphics.drawImage(this.groundImage, pos, y - this.activeTable[0][2], 0);
          }
        } else if (this.level != 1) {
          // The code itself picks the zoneTable row, so these columns must hold codes 0 to 4. A
          // second strip from bottomRects fills the 21 pixels below horizonY with image rows 134
          // to 155.
          graphics.setClip(pos, this.horizonY - this.activeTable[this.columnFlags[col]][1], this.blockWidth,
              this.activeTable[this.columnFlags[col]][1]);
          graphics.drawImage(this.groundImage, pos, this.horizonY - this.activeTable[this.columnFlags[col]][2], 0);
          graphics.setClip(pos, this.horizonY, this.blockWidth, this.bottomRects[1]);
          graphics.drawImage(this.groundImage, pos, this.horizonY - this.bottomRects[0], 0);
        } else {
          // The low two bits select the segment row. The raise matches the level 1 ground height
          // in calcGroundY.
          graphics.setClip(pos, this.horizonY - this.activeTable[this.columnFlags[col] & 3][1] + 52
              - (this.columnFlags[col] & 0x60) / 4, this.blockWidth, this.activeTable[this.columnFlags[col] & 3][1]);
          graphics.drawImage(this.groundImage, pos, this.horizonY - this.activeTable[this.columnFlags[col] & 3][2]
              + 52 - (this.columnFlags[col] & 0x60) / 4, 0);
        }
        pos += this.stepWidth;
        if (col > this.lastColumnSpawned) {
          this.spawnItemsUpTo(col);
        }
      }
      col++;
    }
  }

  /**
   * Tiles skyImage horizontally. bgScroll is wrapped by one image width once it falls below
   * -width, and up to three copies cover the screen.
   */
  void drawBackdrop(final Graphics graphics) {
    final int width = this.skyImage.getWidth();
    if (this.bgScroll < width * -1) {
      this.bgScroll += width;
    }
    graphics.drawImage(this.skyImage, this.bgScroll, this.backdropY, 0);
    if (this.bgScroll < 0) {
      graphics.drawImage(this.skyImage, this.bgScroll + width, this.backdropY, 0);
    }
    if (this.bgScroll + width < Resources.screenWidth) {
      graphics.drawImage(this.skyImage, this.bgScroll + width * 2, this.backdropY, 0);
    }
  }

  static void requestHud() {
    redrawHud = true;
  }

  static void requestGameOver() {
    showResult = true;
    redrawHud = true;
  }

  /**
   * scores holds points, bonus and total in that order; the fill colour is the one the last intro
   * card stored.
   */
  public static void drawScoreScreen(final Graphics graphics, final int[] scores, final boolean gameOver) {
    graphics.setColor(currentColor);
    graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
    graphics.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
    final String suffix = gameOver ? " game over" : "";
    TextDraw.drawText(graphics, new StringBuffer().append("Player ").append(Session.turnIndex(true) + 1).append(suffix).toString(), 12, 36);
    TextDraw.drawText(graphics, new StringBuffer().append("Punkte: ").append(scores[0]).toString(), 12, 52);
    TextDraw.drawText(graphics, new StringBuffer().append("Bonus: ").append(scores[1]).toString(), 12, 64);
    TextDraw.drawText(graphics, new StringBuffer().append("Gesamt: ").append(scores[2]).toString(), 12, 80);
  }

  void setSuspended() {
    this.suspended = true;
  }

  void setStopped() {
    this.stopped = true;
  }

  static int tickCount = 0;

  public void render(final Graphics graphics) {
    // While suspended or stopped, each call only asks the screen to stop the game.
    if (this.suspended || this.stopped) {
      Session.screen.stopGame();
      return;
    }
    // The cooldown runs down during the intro too.
    this.cooldown--;
    if (this.cooldown < 0) {
      this.cooldown = 0;
    }
    if (this.intro) {
      // introTimer 16 keeps the card up for 17 frames; the frame that ends the intro still draws
      // it.
      this.introTimer--;
      if (this.introTimer < 0)
        this.intro = false;
      graphics.setColor(this.fillColors[this.level - 1]);
      currentColor = this.fillColors[this.level - 1];
      currentLevel = this.level;
      graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
      graphics.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
      TextDraw.drawText(graphics, new StringBuffer().append("Player ").append(this.playerNumber).toString(), 24, 36);
      TextDraw.drawText(graphics, new StringBuffer().append("Level ").append(this.level).toString(), 24, 48);
      TextDraw.drawText(graphics, new StringBuffer().append("Area ").append(this.area).toString(), 24, 60);
      return;
    }
    if (this.disposed)
      return;
    // Removals queued by markDead are applied before any drawing loop reads the arrays.
    if (removalPending) {
      removalPending = false;
      if (removeItemIndex > -1) {
        this.removeSlot(this.items, removeItemIndex);
        removeItemIndex = -1;
      }
      if (removeEffectIndex > -1) {
        this.removeSlot(this.effects, removeEffectIndex);
        removeEffectIndex = -1;
      }
    }
    // While speed is nonzero, energy drops by 1 first after 9 frames and then every 11.
    if (this.speed != 0) {
      this.energyTimer--;
      if (this.energyTimer < 0) {
        redrawHud = true;
        this.energyTimer = 10;
        Session.addEnergy(-1);
      }
    }
    // The first frame paints the whole HUD; later frames repaint the status panel only on request.
    if (this.firstFrame) {
      this.firstFrame = false;
      Hud.markStarted();
      Hud.drawBackground(graphics);
    } else if (redrawHud || showResult) {
      Hud.drawStatusPanel(graphics, redrawHud, showResult);
      redrawHud = false;
      showResult = false;
    }
    this.updateMotion();
    graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
    graphics.setColor(this.bgColors[this.level - 1]);
    // Fills from the HUD down with the sky colour and from the backdrop's bottom down with the
    // ground colour, beneath the image layers.
    graphics.fillRect(0, this.skyHeight, Resources.screenWidth, this.backdropY);
    graphics.setColor(this.fillColors[this.level - 1]);
    graphics.fillRect(0, this.backdropY + this.backdropHeight, Resources.screenWidth, Resources.screenHeight);
    this.drawBackdrop(graphics);
    // drawLevel comes before drawItems so that items spawned by spawnItemsUpTo are drawn in the same
    // frame. checkEnergy follows the sprite's movement from collisions.
    this.drawLevel(graphics);
    this.drawItems(graphics);
    this.checkEnergy();
    this.drawEffects(graphics);
    this.hero.draw(graphics);
    if (this.clearPending) {
      this.clearPending = false;
      Session.tickIdle();
    }
    if (this.message != null) {
      graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
      TextDraw.drawText(graphics, this.message, 24, Resources.screenHeight / 2);
    }
  }

  void setClearPending() {
    this.clearPending = true;
  }

  /**
   * A non-null message is drawn over every later frame at mid-screen; setting it also plays the
   * sprite's one-shot animation.
   */
  public void setMessage(final String message) {
    this.message = message;
    this.hero.playOnce();
  }
}
