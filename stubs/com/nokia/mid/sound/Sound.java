package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no registry serves. The handset's sound
 * device is not rebuilt: this keeps the clip it is given and plays nothing.
 */
public class Sound {
    byte[] data;
    int type;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
    }
}
