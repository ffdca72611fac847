/*
 * Models one sprite of the game world: collectable items, the moving types 13 to 16, robots and
 * bullets that chase a leading item. Each item's frameset, sprite cell, rewards and lives come
 * from a row of the static attribute table. The static scrollX and nextArea are shared by all
 * items. renderPath animates an item along its path until it is marked ready, and then renderAt
 * takes over, blinking its score for a few frames before removing it. updateState applies the
 * effects of a collected item once, onHit handles shots, and removal always goes through
 * GameCanvas.markDead with the item's id.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * this class represents an item in the game
 */
public class GameItem {

    /* STATIC DATA */
    /* [0]-frameset number, [1]-row in frameset, [2]-column in frameset, [3]-score value,
     * [4]-bonus value, [5]-energy value, [6]-animation flag, [7]-turn counter flag,
     * [8]-number of lives, [9]-vertical shift flag, [10]-original=1
     */
    public static final byte attributeTable[][]= { // [row][col]
            { 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            { 2, 1, 2, 10, 0, 0, 0, 0, 0, 0, 1},
            { 2, 0, 2, 0, 0, -5, 0, 0, 0, 0, 0},
            null,
            { 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},

            { 2, 1, 0, 20, 40, 4, 0, 0, 0, 0, 1},
            { 6, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0},
            { 2, 1, 1, 100, 0, 1, 0, 0, 0, 0, 1},
            { 2, 0, 0, 50, 0, 1, 0, 0, 0, 0, 1},

            { 2, 0, 1, 10, 0, 18, 0, 0, 0, 0, 1},

            { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0},
            { 4, 1, 3, 0, 0, -3, 0, 0, 0, 0, 0},
            { 1, 3, 1, 0, 0, -2, 0, 0, 0, 0, 0},
            { 4, 1, 0, 10, 0, 0, 1, 0, 2, 0, 0},
            { 4, 0, 0, 50, 0, 0, 0, 0, 1, 0, 0},
            { 1, 0, 0, 80, 0, 0, 1, 0, 0, 0, 0},
            { 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0},
            { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    /**
     * Cleared by the first updateState call so that its effects are applied only once; getBounds
     * also clears it for types 0 and 30.
     */
    boolean pending = true;
    boolean paused = false;
    /**
     * Loaded once when the class is initialised; an item's frameset is frames[attrs[0] - 1], so
     * attrs[0] must be 1 to 6.
     */
    static final Image[] frames = {
        Resources.loadImage("/res/i/geg1"),
        Resources.loadImage("/res/i/items"),
        Resources.loadImage("/res/i/schilder"),
        Resources.loadImage("/res/i/enem"),
        Resources.loadImage("/res/i/tr"),
        Resources.loadImage("/res/i/blt")
    };
    /**
     * renderPath requests game over when a sprite's top edge rises above this HUD height.
     */
    final int topY=Hud.getHeight();

    /* width and height of a single frame per frameset */
    public static final byte frameSizes[][] = { // [row]
            {(byte)(frames[0].getWidth() /3),(byte)(frames[0].getHeight()/2)},
            {(byte)(frames[1].getWidth() /3),(byte)(frames[1].getHeight()/2)},
            {(byte)(frames[2].getWidth() /5),(byte)frames[2].getHeight()},
            {(byte)(frames[3].getWidth() /4),(byte)(frames[3].getHeight()/2)},
            {(byte)frames[4].getWidth(),(byte)(frames[4].getHeight()/2)},
            {(byte)(frames[5].getWidth() /4),(byte)frames[5].getHeight()}
    };

    /**
     * Uses rng when it is set, which only the general constructor does, seeding it with _bonus;
     * otherwise it uses a fresh Random. nextInt() % n lies in -(n-1)..n-1, so abs gives 0..n-1;
     * for example, -23 % 10 = -3 gives 3. An n of 0 throws ArithmeticException.
     */
    public int randomInt(int n){
      Random r = rng;
      if (r == null) {
        return (Math.abs((new Random()).nextInt()%n));
      }
      else {
        return (Math.abs(r.nextInt()%n));
      }
    }


    /**
     * Shared counter for the sprite column of type 0 and 30 items; each type 0 item takes nextArea
     * - 1 and increments it.
     */
    static int nextArea=1;
    static int scrollX=0;
    /**
     * Snapshot of the shared scroll at creation; advance counts it down.
     */
    int baseX=scrollX;

    static void resetOffset(){
      scrollX=0;
    }

    /**
     * Two thirds of a frameset-1 frame width; the general constructor raises y by this much per
     * column.
     */
    final int stepX=2*frameSizes[0][0]/3;
    /**
     * Half a frameset-1 frame width; it scales stepOffsets and the per-frame movement speeds in
     * renderPath.
     */
    final byte halfWidth=(byte)(frameSizes[0][0]/2);

    public static void setNewCounter(int _id){
      nextArea=_id;
    }

    public static void addScroll(int _delta){
      scrollX+=_delta;
    }

    byte attrs[];
    byte size[];
    Image frame;
    int startY;
    boolean spawned = false;
    /**
     * Each pair is {row, col} of a sprite cell, and renderPath picks
     * pathCurrent[frameSeq[frameIndex]].
     */
    final byte pathDown[][] = {{0, 0}, {0, 1}, {0, 2}, {0, 3}};
    final byte pathRight[][] = {{1, 0}, {1, 1}, {1, 2}};
    final byte pathShort[][] = {{0, 0}, {1, 0}};
    final byte pathAlt[][] = {{1, 1}, {1, 2}};
    final byte pathUp[][] = {{0, 1}, {0, 2}};
    final byte frameAnim[][] = {{2, 2}, {2, 2}, null, null};
    /**
     * Indexed by type - 13, so types 13 to 16 each have one sequence.
     */
    final byte animSeq[][] = {{0, 1, 2, 1}, {0, 1, 2, 3, 2, 1}, {0, 1, 0}, {0, 1}};
    byte activePath[][] = null;
    // per-frame x/y steps of type 14 items
    final byte stepOffsets[][] = {
            {0, (byte)(halfWidth / 2)},
            {(byte)(halfWidth / 4),(byte)(halfWidth / 2)},
            {(byte)(halfWidth / 3),(byte)(halfWidth / 2)},
            {(byte)(halfWidth / 2),(byte)(halfWidth / 2)},
            {(byte)(halfWidth / 2), (byte)(halfWidth / 4)},
            {(byte)(halfWidth / 2), (byte)(halfWidth / 4)},
            {(byte)(halfWidth / 2), (byte)(halfWidth / 4)},
    };
    /**
     * frameIndex counts down from lastIndex and wraps back to it in renderPath.
     */
    byte lastIndex;
    byte frameIndex;
    boolean hasPath = false;
    byte frameSeq[] = null;
    byte pathCurrent[][] = null; /*path definition, current*/

    Random rng;

    /* INSTANCE DATA */

    int y;
    int x; //offset in level
    int type; //type of item
    int id;
    byte lives;
    GameItem leader = null;
    /**
     * Holds {x, y} screen coordinates for bullets and robots; other items use x, y and the shift
     * values.
     */
    int [] pos = null; //used for moving enemies
    int targetY;
    int dx;
    boolean dead=false;
    int bonus;
    int speedX;
    int column;
    GameCanvas world;
    int screenX;//current position in screen coordinates
    /**
     * renderAt decrements this once the item is ready: at 3 and 1 the sprite is drawn, at 2 and 0
     * only the score, and at -1 the item is removed.
     */
    int timer = 4;
    boolean ready = false;
    boolean turning = false;
    int shiftX = 0; //x offset while moving
    int shiftY = 0; //y offset while moving
    boolean hitFlag = false;
    int cooldown;        
    int frameCount;

    /* CONSTRUCTORS */

    public GameItem() {
    }

    /**
     * c-tor for an item of type 15
     */
    public GameItem(int _id, int _x, int _y,GameCanvas _world) {
        // The attrs row for type 15 selects frameset 1; this item gets the {0, 1, 0} sequence and
        // the short path.
        world=_world;
        id = _id;
        y = _y;
        x = _x;
        type = 15;
        attrs = attributeTable[type];
        frame = frames[attrs[0] -1];
        size = frameSizes[attrs[0] - 1];
        frameSeq = animSeq[type - 13];
        // Gives 12..27 frames before the first attack; rng is still null here, so a fresh Random
        // is used.
        cooldown = 12 +Math.abs(randomInt(16));
        pathCurrent = pathShort;
        lastIndex = (byte)(frameSeq.length - 1);
        frameIndex = lastIndex;
        hasPath = true;
    }

    /**
     * c-tor for a bullet that follows a leading item
     */
    public GameItem(int _id, int[] _pb,  GameItem _leader, GameCanvas _world) {
        world = _world;
        id = _id;
        // Row 17 selects frameset 6; type stays at its default.
        attrs = attributeTable[17]; //bullet
        frame = frames[attrs[0] -1];
        size = frameSizes[attrs[0] - 1];
        leader = _leader;
        // The x of the given bounds and their vertical middle, taking the bounds as {x, y, w, h}.
        pos = new int[]{_pb[0], _pb[1] +   _pb[3] / 2}; //x, y
    }

    /**
     * c-tor for a robot (type 6)
     */
    GameItem(int _id,int[] position, GameCanvas _world) {
        world=_world;
        ready = false;
        id = _id;
        type = 6; //robot
        attrs = attributeTable[type];
        frame = frames[attrs[0] - 1];
        size = frameSizes[attrs[0] - 1];
        frameCount = 0;
        // Starts at the right edge of the given bounds and half a height above their top.
        pos = new int[] {position[0] + position[2], position[1] - position[3]/ 2};
        y=position[1] + position[3] / 2;
    }

    /**
     * stores the target y and the x distance to the given bounds
     */
    void updateTarget(int[] position) {
        targetY = position[1];
        dx = position[0] - pos[0];
    }

    /*moves and draws a bullet sprite*/
    void paintBullet(Graphics g){
        // Fallback target when there is no leader or it has no bounds: the right screen edge near
        // the floor.
        int[] position = new int[] {Resources.screenWidth, world.floorY - 6, 2, 2};
        // Keeps homing only while alive; the fallback target stays in place when the leader gives
        // no bounds.
        if (!dead) {
            frameCount = 0;
            if (leader != null) {
                int[] pl = leader.getBounds();
                if (pl != null) {
                    position = pl;
                }
            }
            updateTarget(position);
        }
        int ddx = position[0] - pos[0];
        if (ddx / 4 + 1 < size[0] / 3) {
            ddx = size[0] / 3;
        }
        int step = 28;
        // The bullet advances 28 px per call and is removed once it is more than one step past the
        // right screen edge.
        pos[0] += step;
        if (pos[0] > Resources.screenWidth + step) { //'delete' item
            finish();
            return;
        }
        if(pos[0] > position[0] + position[2]){
            pos[0] += size[0];
        }
        // Eases a quarter of the remaining distance per call; for example, y = 100 and targetY =
        // 60 gives 90.
        pos[1] += (targetY - pos[1]) / 4;
        byte col = attrs[2];
        byte row = attrs[1];
        if(leader != null){
            int [] p1 = leader.getBounds();
            if(p1 == null) {
                return;
            }
            // Against a type 14 leader, a hit needs the bullet to be right of the leader's x and
            // below its top (bounds y minus height); against type 13, x alone decides.
            if(leader.type == 14) {
                if (p1[0] < pos[0] && p1[1] - p1[3] < pos[1]) {
                    leader.onHit();
                    finish();
                    return;
                }
            }
            else if(leader.type == 13)
                if(p1[0] < pos[0]){
                    leader.onHit();
                    finish();
                    return;
                }
        }
        // Clips to one frame, then offsets the whole sheet so that cell (row, col) lands at pos.
        g.setClip(pos[0], pos[1], size[0], size[1]);
        g.drawImage(frame, pos[0] -   col * size[0], pos[1] -  row * size[1], 0);
    }

    public void finish() {//'delete' item
        GameCanvas.markDead(id, false);
    }

    void finishForced() {//'delete' item
        GameCanvas.markDead(id, true);
    }

    /**
     * For type 14, renderAt then walks stepOffsets from index 6 down, using indices 6 to 1, and
     * removes the item when the index reaches 0.
     */
    void resetPath() {
        markReady();
        if (type == 14)
            frameIndex = (byte)(stepOffsets.length - 1);
    }

    /* C-TOR FOR ALL OTHER ITEMS */
    public GameItem(int  _type, int  _y, int _column, int _orient,
                    int _row, int  _speedx, int  _bonus, int  _id,
                    GameCanvas _world){
        world=_world;
        column=_column;
        bonus = _bonus;
        speedX = _speedx;
        spawned = true;
        type = _type;
        id = _id;
        // attrs aliases the shared table row, not a copy, so these writes change the row for every
        // item that uses it. Type 30 uses row 0 with column nextArea - 2: after a type 0 item set
        // nextArea from 1 to 2, this gives column 0.
        if (_type == 30) {
            attrs = attributeTable[_type - 30];
            attrs[2] = (byte)(nextArea - 2);
        } else{
            attrs = attributeTable[_type];
            if(_type == 4)
                attrs[1] = 1;
        }
        if (attrs[0] < 40) {
            frame = frames[attrs[0] - 1];
            size = frameSizes[attrs[0] - 1];
            if (_type == 0)
                attrs[2] = (byte)(nextArea++ -1);
        }
        y = _y;
        // y is the item's bottom edge; each column lifts it by stepX.
        y -= _column * stepX;
        startY=y;
        baseX=scrollX;
        // For example, speedx 50, scrollX 10, orient 1, row 0 and bonus 5 give x = 40 + 0 + 5 =
        // 45.
        x = (_speedx - scrollX) * _orient + scrollX * _row + _bonus;
        if (_type > 12 && _type < 17) {
            hasPath = true;
            frameSeq = animSeq[_type - 13];
            if (_type == 14) {
                pathCurrent  = pathDown;
                // Places the item two screen widths plus one frame left of its origin, so it
                // enters from off screen.
                x -= size[0] + Resources.screenWidth * 2; //out of screen
                screenX -= size[0] + Resources.screenWidth * 2;
            } else if (_type == 13) {
                pathCurrent = pathRight;
            } else if (_type == 16) {
                pathCurrent = pathUp;
            }
            lastIndex = (byte)(frameSeq.length - 1);
            frameIndex = lastIndex;
            // The six-step sequence has lastIndex 5, so this gives -1, and the first renderPath
            // call wraps it back to 5.
            if (_type == 14)
                frameIndex -= 6;
        }
        // Seeding with _bonus makes randomInt repeatable for a given bonus.
        lives = attrs[8];
        rng=new Random(_bonus);
    }
    /**
     * advance position when scrolling
     * @param _pixels - number of pixels to advance
     */
    void advance(int _pixels){
      // Moves the item at most baseX times, one call per unit of scroll taken at creation,
      // whatever _pixels is.
      if(baseX>0){
        baseX--;
        x+=_pixels;
      }
    }
    void updateState(SpriteAnimation _animation) {
        if(!pending) {
            return;
        } else if (type == 4) {
            attrs[1] = 0;
            _animation.startMove(100);
        } else if(type == 1) {
            Session.refillCharge();
        }
        pending = false;
        // This tests the table's lives value, not the current lives, so only items whose row has
        // no lives give rewards here.
        if (attrs[8] == 0) {//lives==0
            Session.addScore(attrs[3]);
            Session.addBonus(attrs[4]);
            Session.addEnergy(attrs[5]);
            // Types 11 and 2 make the hero dodge and stop here, skipping the animation handling.
            if (type == 11 || type == 2) {
                _animation.setDodge();
                world.frameTimer = 6;
                return;
            } else {
                Effects.playDeath();
            }
        }
        if(attrs[9] > 0 && type == 3) {
            y += frameSizes[0][1] / 2;
        }
        if (attrs[7] > 0) {
            Session.addLife();
        }
        if(attrs[6] > 0) {
            if(type == 16) {
                _animation.play();
            } else if(type == 13){ //bomb
                resetPath();
                ready = true;
                frameIndex = (byte)(frameSeq.length - 1);
                Session.halveEnergy();
                return;
            } else if(!_animation.playOnce()) {
                resetPath();
                turning = false;
            }
        }
    }

    int getX(){
        return x;
    }


    /**
     * Rewards are given only on the hit that brings lives to exactly 0. With 2 lives, the first
     * hit does nothing, the second pays out and readies the item, and a third goes to -1 and
     * returns.
     */
    public void onHit(){ //done for shooting
        lives--;
        if(lives <1) {
            if(lives < 0) {
                return;
            }
            Effects.playSelect();
            Session.addScore(attrs[3]);
            Session.addBonus(attrs[4]);
            Session.addEnergy(attrs[5]);
            resetPath();
        }
    }

    /**
     * screen x of the item, -1 if it has no lives left
     */
    public int getDrawX(){
        // The shifted screen x, or -1 once lives are spent.
        if(lives < 1)
            return -1;
        return screenX + shiftX;
    }

    public int[] getBounds(){
        // For types 0 and 30, reading the bounds also consumes pending and asks the world to clear
        // it while scrolling.
        if(type == 0 || type == 30) {
            if(pending && world.scrolling) {
                world.setClearPending();
            }
            pending=false;
        }
        // Central half of the width over the lower half of the height; for example, a 24x20 frame
        // at screenX 100 and y 80 gives {106, 70, 12, 10}.
        return new int[] {screenX + size[0] / 4 + shiftX,y+shiftY-size[1]/2,size[0] / 2,size[1]/2};
    }
    /**
     * true if the item is flagged as original
     */
    public boolean isFinal(){
        return (attrs[10] == 1);
    }

    void markReady(){
        ready = true;
    }

    boolean isReady(){
        return ready;
    }

    public void renderAt(Graphics g, int x){
        // Type 0 items are drawn before they are ready; other items are drawn only after
        // renderPath has handed them over.
        if(!ready && type != 0)
            return;
        int col = attrs[2];
        int row = attrs[1];
        screenX = x +   this.x;
        if(type == 13 && turning){
            if(frameSeq[frameIndex] == 0)
                col = 2;
            if(--frameIndex < 0)
                frameIndex = (byte)(frameSeq.length - 1);
        }else if(type != 0){
            // Type 14 drifts by the current step offset before its frameIndex counts down.
            if(type == 14){
                shiftX += stepOffsets[frameIndex][0];
                shiftY += stepOffsets[frameIndex][1];
                if(--frameIndex <= 0)
                    GameCanvas.markDead(id, spawned);
            }
            if(--timer < 0){
                GameCanvas.markDead(id, spawned);
            }else if( timer % 2 == 0 ){
                // blinking: only the score is drawn
                int yp = y + shiftY - size[1];
                Hud.drawDigits(g, attrs[3], screenX +   shiftX, yp - 2);
                return;
            }
        }
        int yp = y + shiftY - size[1];
        g.setClip(screenX + shiftX, yp, size[0], size[1]);
        g.drawImage(frame,
                screenX + shiftX -   col *size[0],
                yp -   row *size[1],
                0);
        Hud.drawDigits(g, attrs[3], screenX +   shiftX, yp - 2);
        // Reaching into the HUD with the score text ends the game.
        if(yp - 2 < Hud.getHeight())
            GameCanvas.requestGameOver();
    }

    public void renderPath(Graphics g, int x){
        // Complements renderAt: path drawing stops once the item is ready.
        if( type == 0 || ready)
            return;
        byte col = attrs[2];
        byte row = attrs[1];
        screenX = x;
        if( type == 6){ //robot
            x = pos[0];
            // Shows columns 3, 2 and 1 over three calls, then removes the robot on the fourth.
            if(++frameCount > 3){
                GameCanvas.markDead(id, true);
                return;
            }
            col = (byte)(4 - frameCount);
        }else if(hasPath ){
            if(--frameIndex < 0){
                // After a wrap, 2 of 10 draws replay the whole sequence; otherwise the index goes
                // to 0 and wraps again on the next call, so the bomb mostly rests on its first
                // sequence entry.
                if(type == 13){
                    // random restart of the sequence
                    if( randomInt(10) < 2 )
                        frameIndex = lastIndex;
                    else
                        frameIndex = 0;
                }else
                    frameIndex = lastIndex;
            }
            if(frameSeq[frameIndex] >= 0){
                //take frame needed for sprite
                col = pathCurrent[frameSeq[frameIndex]][1];
                row = pathCurrent[frameSeq[frameIndex]][0];
            }
            if(type == 14){ //bullets
                // Moves right by three quarters of halfWidth per frame, and spawns one world item,
                // guarded by hitFlag, once it passes two thirds of the screen width.
                shiftX += 3 * halfWidth / 4;
                if(!hitFlag && x +   shiftX > 2 * Resources.screenWidth / 3){
                    world.addItem(this.x + shiftX, y);
                    hitFlag = true;
                }
            }else if(type == 13){ //bombs
                if(frameIndex != 0){
                    // Outside sequence index 0, the bomb drifts left over columns whose flag is
                    // above 1 and not 4.
                    byte columnId = world.columnFlags[world.findColumnAt(x + shiftX)[0]];
                    if(columnId > 1 && columnId != 4) {
                        shiftX -= halfWidth / 3;
                    }
                }
            }else if(type == 15){
                cooldown--;
                int[] tpos = world.findColumnAt(x +   shiftX);
                int tramY = world.groundYAt(tpos[0], tpos[1]); //y screen position of the column
                // On level 3, columns flagged above 10 count as having no ground, so the item
                // falls until it leaves the screen.
                if(world.level == 3 && world.columnFlags[tpos[0]] > 10) {
                    tramY = -1;
                }
                // The first time cooldown runs out, the item attacks and waits 6 more frames; the
                // second time, it is removed.
                if(cooldown <= 0){
                    if(!hitFlag){
                        hitFlag = true;
                        cooldown = 6;
                        pathCurrent = pathAlt;
                        // Near the ground, a hero within 12 px ends the round; within 110 px,
                        // energy drops by 110 - distance, so a distance of 50 costs 60.
                        int distance = Math.abs(world.hero.getXPos() - (x + shiftX)); //x-pos hero
                        if(shiftY +   this.y < tramY + halfWidth){
                            if(distance < 12)
                                Session.endRound();
                            else if(distance < 110)
                                Session.addEnergy(distance - 110);
                            Effects.playHit();
                        }
                    }else
                        finishForced();
                }else if(shiftY +   y < tramY){
                    // Falls while above the ground, drifting right more slowly as cooldown
                    // shrinks.
                    shiftY += halfWidth / 3;
                    shiftX += halfWidth * cooldown / 35;
                }else if (tramY < 0) {
                    shiftY += halfWidth / 3;
                    shiftX += halfWidth * cooldown / 35;
                    if (shiftY +   y > Resources.screenHeight) {
                        GameCanvas.markDead(id, true);
                    }
                }
            }
        }
        // Removes items that are more than two frames past the left edge, and type 14 items once
        // they pass the right edge.
        if(type != 14 && type != 6 && x + shiftX < -size[0] * 2){
            finishForced();
            return;
        }else if(type == 14 && x +   shiftX > Resources.screenWidth){
            finishForced();
            return;
        }
        int yp = y + shiftY - size[1];
        g.setClip(x +   shiftX, yp, size[0], size[1]);
        g.drawImage(frame,
                x +   shiftX -   col *size[0],
                yp -   row *size[1],
                0);
        // Game over when the sprite's top rises above the HUD.
        if(yp < topY)
            GameCanvas.requestGameOver();
    }
}
