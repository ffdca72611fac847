/*
 * Animates a 56×51 character sprite cut from one sprite sheet and tracks its foot position. Setter
 * methods pick a frame table of sheet cells and an optional per-frame offset table, guarded by the
 * finished, active and pending flags. Callers feed movement through startMove, setState and
 * setTargetY, then call draw once per frame. draw renders the current cell, advances frameIndex
 * and, when a sequence ends, either ends the round for one-shot sequences or falls back to the
 * loop chosen by state.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation
{

    /**
     * Cell size of the sheet: xPos is the cell's horizontal centre and yPos its bottom edge, since
     * draw and getBounds subtract 28 and 51.
     */
    final int width = 56;
    final int height = 51;
    final int offsetX = 28;
    /**
     * draw requests game over once the drawn cell's top rises above this line.
     */
    final int topY;
    int xPos;
    int yPos;
    int nextGroundY;
    Image image;
    /**
     * Set by play, playOnce and setAttack; no method here sets it back to false once it is true,
     * so it locks out the other animation setters.
     */
    boolean finished;
    /**
     * True while a startMove sequence runs; draw clears it at the sequence end unless
     * GameCanvas.noJump is set.
     */
    boolean active;
    /**
     * Marks a one-shot sequence whose end in draw calls Session.endRound and Effects.playTitle;
     * setTargetY ignores input while it is set.
     */
    boolean pending;
    // Current animation: each entry is {row, column} of a cell in the sprite sheet
    byte frames[][];
    // Optional per-frame {dx, dy} displacement, or null
    byte offsets[][];
    /**
     * Indexes both frames and offsets, so an offset table must be at least as long as its frame
     * table.
     */
    int frameIndex;
    int state;

    /**
     * Drops the sheet reference and then requests a garbage collection.
     */
    void releaseImage()
    {
        image = null;
        System.gc();
    }

    /**
     * Places the foot at (36, 174) and starts the standing loop; setStand comes last because it
     * returns early unless finished and active are both false.
     */
    public SpriteAnimation()
    {
        topY = Hud.getHeight();
        finished = false;
        active = false;
        pending = false;
        frameIndex = 0;
        image = Resources.loadImage("/res/i/f");
        xPos = 36;
        yPos = 174;
        nextGroundY = 0;
        finished = false;
        active = false;
        pending = false;
        setStand();
    }

    /**
     * One-shot sequence: idleFrames pushes the sprite from 25 px above its foot down to 51 px
     * below, a full cell height.
     */
    public void play()
    {
        if(finished)
        {
            return;
        } else
        {
            frames = playFrames;
            offsets = idleFrames;
            frameIndex = 0;
            finished = true;
            pending = true;
            return;
        }
    }

    /**
     * j of 100 or more starts knockback even while a move is active; 1 to 99 jumps with runFrames;
     * 0 or less plays fallFrames. For example, j = 150 while active passes the guard and selects
     * knockbackFrames.
     */
    public final void startMove(int j)
    {
        if(finished || active && j < 100)
        {
            return;
        }
        active = true;
        frameIndex = 0;
        offsets = jumpFrames;
        if(j > 0)
        {
            if(j > 99)
            {
                offsets = knockbackFrames;
            }
            frames = runFrames;
        } else
        {
            frames = fallFrames;
        }
        finished = false;
    }

    /**
     * Loops walkFrames with no offset; ignored during a move or once finished.
     */
    public final void setRun()
    {
        if(finished || active)
        {
            return;
        } else
        {
            frames = walkFrames;
            offsets = null;
            frameIndex = 0;
            finished = false;
            return;
        }
    }

    /**
     * Loops blockFrames with no offset under the same guard as setRun.
     */
    public final void setWalk()
    {
        if(finished || active)
        {
            return;
        } else
        {
            offsets = null;
            frameIndex = 0;
            frames = blockFrames;
            finished = false;
            return;
        }
    }

    /**
     * Loops dodgeFrames with no offset under the same guard.
     */
    public final void setDodge()
    {
        if(finished || active)
        {
            return;
        } else
        {
            offsets = null;
            frameIndex = 0;
            frames = dodgeFrames;
            finished = false;
            return;
        }
    }

    public void resetFrame()
    {
        frameIndex = 0;
    }

    /**
     * Like play but with attackFrames; the result tells whether the sequence started.
     */
    public boolean playOnce()
    {
        if(finished)
        {
            return false;
        } else
        {
            frames = attackFrames;
            offsets = idleFrames;
            frameIndex = 0;
            finished = true;
            pending = true;
            return true;
        }
    }

    public final void setStand()
    {
        if(finished || active)
        {
            return;
        } else
        {
            offsets = null;
            frameIndex = 0;
            frames = standFrames;
            finished = false;
            return;
        }
    }

    /**
     * Reached from setTargetY on a negative target: deathFrames slides the sprite right and up to
     * 127 px down while swingFrames plays, and pending ends the round afterwards.
     */
    public final void setAttack()
    {
        System.out.println((new StringBuffer()).append(finished).append(", ").append(active).toString());
        if(finished || active)
        {
            return;
        } else
        {
            frameIndex = 0;
            frames = swingFrames;
            offsets = deathFrames;
            finished = true;
            pending = true;
            return;
        }
    }

    /**
     * Loops the two landFrames cells with no offset.
     */
    public void setFiring()
    {
        if(finished || active)
        {
            return;
        } else
        {
            offsets = null;
            frameIndex = 0;
            frames = landFrames;
            finished = false;
            return;
        }
    }

    public int getXPos()
    {
        return xPos;
    }

    /**
     * State 0 stands, 1 to 3 call setWalk, and 4 and above call setRun; nothing changes in noJump
     * mode.
     */
    private void updateState()
    {
        if(finished || active || GameCanvas.noJump)
        {
            return;
        }
        // State 0 stands, 1 to 3 call setWalk, 4 and above call setRun.
        if(state == 0)
        {
            setStand();
        } else
        if(state < 4)
        {
            setWalk();
        } else
        {
            setRun();
        }
        offsets = null;
    }

    /**
     * Acting only on change keeps a repeated value from restarting the current loop at frame 0.
     */
    public void setState(int j)
    {
        if(j == state)
        {
            return;
        } else
        {
            state = j;
            updateState();
            return;
        }
    }

    public void setNextGroundY(int j)
    {
        nextGroundY = j;
    }

    /**
     * A negative j with finished false starts setAttack instead of moving; with finished true the
     * negative value is stored as yPos.
     */
    public void setTargetY(int j)
    {
        if(pending)
        {
            return;
        }
        if(j < 0)
        {
            System.out.println(finished);
        }
        if(j < 0 && !finished)
        {
            setAttack();
        } else
        {
            yPos = j;
        }
    }

    public void moveY(int j)
    {
        yPos += j;
    }

    public int getYPos()
    {
        return yPos;
    }

    /**
     * Returns {left, top, width, height} with only the offset's dy applied; at (36, 174) on jump
     * frame 3 this gives {8, 54, 56, 51}.
     */
    public int[] getBounds()
    {
        int j = offsets == null ? 0 : offsets[frameIndex][1];
        return (new int[] {
            xPos - 28, yPos - 51 + j, 56, 51
        });
    }

    public void draw(Graphics graphics)
    {
        int j = xPos - 28;
        int k = yPos - 51;
        if(offsets != null)
        {
            j += offsets[frameIndex][0];
            if(offsets == knockbackFrames)
            {
                // Knockback also moves the real position 25 px per frame, 150 px over the
                // sequence, so the sprite stays where it lands.
                xPos += offsets[frameIndex][0];
            }
            k += offsets[frameIndex][1];
        }
        byte abyte0[] = frames[frameIndex];
        // Clip to one cell and shift the sheet so the wanted cell lands inside it
        graphics.setClip(j, k, 56, 51);
        // Example: cell {2, 1} with top-left (8, 123) draws the sheet at (-48, 21), which puts
        // sheet pixel (56, 102) at (8, 123).
        graphics.drawImage(image, j - abyte0[1] * 56, k - abyte0[0] * 51, 0);
        if(k < topY)
        {
            GameCanvas.requestGameOver();
        }
        frameIndex++;
        // In noJump mode the frame advances only when yPos changed since the last draw, so the
        // sprite holds its pose while standing still.
        if(GameCanvas.noJump)
        {
            if(getYPos() == lastYPos)
            {
                frameIndex--;
            }
            lastYPos = getYPos();
        }
        // Reaching the end of the table finishes the sequence; one-shot sequences end the round
        // exactly once because pending is cleared.
        if(frameIndex >= frames.length)
        {
            if(pending)
            {
                Session.endRound();
                pending = false;
                Effects.playTitle();
            }
            // In noJump mode the sequence simply loops; otherwise active is cleared and
            // updateState picks the loop for the current state.
            if(GameCanvas.noJump)
            {
                frameIndex = 0;
                return;
            } else
            {
                frameIndex = 0;
                active = false;
                updateState();
                return;
            }
        } else
        {
            return;
        }
    }

    /**
     * yPos seen by the previous draw, used only in noJump mode.
     */
    int lastYPos;
    final byte playFrames[][] = {
        {
            0, 3
        }, {
            1, 3
        }, {
            3, 0
        }, {
            3, 1
        }, {
            0, 3
        }, {
            1, 3
        }
    };
    final byte standFrames[][] = {
        {
            2, 0
        }, {
            2, 1
        }
    };
    final byte blockFrames[][] = {
        {
            0, 0
        }, {
            0, 1
        }, {
            1, 2
        }
    };
    final byte dodgeFrames[][] = {
        {
            0, 0
        }, {
            0, 1
        }, {
            2, 3
        }, {
            2, 3
        }, {
            0, 1
        }, {
            0, 1
        }
    };
    final byte walkFrames[][] = {
        {
            0, 0
        }, {
            0, 1
        }, {
            0, 2
        }, {
            1, 0
        }, {
            1, 1
        }, {
            1, 2
        }
    };
    final byte runFrames[][] = {
        {
            1, 2
        }, {
            2, 2
        }, {
            2, 3
        }, {
            3, 0
        }, {
            3, 1
        }, {
            3, 2
        }, {
            3, 3
        }
    };
    /**
     * Both share the runFrames array object, so changing an entry changes all three sequences.
     */
    final byte attackFrames[][] = runFrames;
    final byte swingFrames[][] = runFrames;
    /**
     * {dx, dy} offsets: 25 px sideways each frame along an arc peaking 104 px up.
     */
    final byte knockbackFrames[][] = {
        {
            25, -26
        }, {
            25, -52
        }, {
            25, -69
        }, {
            25, -104
        }, {
            25, -69
        }, {
            25, -52
        }, {
            0, -26
        }
    };
    /**
     * With only three cells, a fall uses just the first three jumpFrames offsets (0, -26, -52)
     * before ending.
     */
    final byte fallFrames[][] = {
        {
            2, 3
        }, {
            2, 3
        }, {
            2, 3
        }
    };
    final byte landFrames[][] = {
        {
            0, 1
        }, {
            3, 3
        }
    };
    /**
     * {dx, dy} arc rising to 69 px above the foot and back to 0 over seven frames.
     */
    final byte jumpFrames[][] = {
        {
            0, 0
        }, {
            0, -26
        }, {
            0, -52
        }, {
            0, -69
        }, {
            0, -52
        }, {
            0, -26
        }, {
            0, 0
        }
    };
    final byte idleFrames[][] = {
        {
            0, -25
        }, {
            0, 0
        }, {
            0, 25
        }, {
            0, 25
        }, {
            0, 34
        }, {
            0, 38
        }, {
            0, 51
        }
    };
    /**
     * {dx, dy} offsets drifting 7 px right and sinking to 127 px below the foot.
     */
    final byte deathFrames[][] = {
        {
            2, 2
        }, {
            5, 12
        }, {
            6, 25
        }, {
            6, 51
        }, {
            7, 102
        }, {
            7, 127
        }, {
            7, 127
        }
    };

}
