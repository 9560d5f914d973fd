/*
 * Plays one sound at a time through the Mobile Media API, tracking which path holds the single
 * slot, its priority and how many ticks it has left. A request wins the slot only if the volume is
 * not 0, its priority is at least the holder's, and its path is not the same String object already
 * held. A winning request stops the old Player and starts a new one. tick must be called regularly
 * to count the slot down, so that a one-shot sound's priority drops back to 0 and lower-priority
 * requests can play again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer {
    GameMain game;
    int remainingTime;
    boolean loop;
    int priority;
    String currentPath;
    Player player = null;
    /**
     * Static copies of the last accepted request, shared by every SoundPlayer. stop(true) clears
     * only currentName.
     */
    public static String currentName;
    public static int currentDuration;
    public static boolean currentLoop;
    public static int currentPriority;
    boolean paused;

    public SoundPlayer(GameMain game) {
        this.game = game;
    }

    void tick() {
        // Looping sounds keep their slot; one-shot sounds release it when the time runs out
        if (--this.remainingTime == 0) {
            if (this.loop) {
                // For a loop this only restarts the countdown; the Player repeats the sound by
                // itself.
                this.remainingTime = 100;
            } else {
                this.priority = 0;
                this.currentPath = null;
            }
        }

    }

    void play(String path, int duration) {
        this.playInternal(path, duration, false, 5);
    }

    void playInternal(String path, int duration, boolean loop, int priority) {
        if (this.game.volume == 0) {
            return;
        }
        if (priority < this.priority) {
            return;
        }
        // This compares references, not text. Passing the same interface constant gives the same
        // interned String, so a repeated request does not restart the sound.
        if (this.currentPath == path) {
            return;
        }
        this.stop(true);
        currentName = path;
        currentDuration = duration;
        currentLoop = loop;
        currentPriority = priority;
        this.currentPath = path;
        this.remainingTime = duration;
        this.loop = loop;
        this.priority = priority;
        this.startPlayer();
    }

    void startPlayer() {
        InputStream inputStream = this.getClass().getResourceAsStream(this.currentPath);
        try {
            // 46 is the character code of '.', so the text after the first dot picks the decoder.
            // "/bump_stone.wav" gives audio/x-wav. A path with no dot is compared as a whole and
            // gets audio/midi.
            if (this.currentPath.substring(this.currentPath.indexOf(46) + 1, this.currentPath.length()).equals("wav")) {
                this.player = Manager.createPlayer(inputStream, "audio/x-wav");
            } else {
                this.player = Manager.createPlayer(inputStream, "audio/midi");
            }

            if (this.loop) {
                // -1 makes the Player repeat until it is stopped.
                this.player.setLoopCount(-1);
            } else {
                this.player.setLoopCount(1);
            }

            this.player.realize();
            this.player.prefetch();
            this.player.start();
            VolumeControl volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            // The level is 20 per volume step, so volume 5 gives 100, the top of VolumeControl's 0
            // to 100 range.
            volumeControl.setLevel(20 * this.game.volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With keepSlot true, the slot fields are kept because play() overwrites them right
     * afterwards.
     */
    void stop(boolean keepSlot) {
        this.paused = false;
        if (!keepSlot) {
            this.currentPath = null;
            this.remainingTime = 0;
            this.loop = false;
            this.priority = 0;
        } else {
            currentName = null;
        }

        if (this.player != null) {
            try {
                this.player.stop();
                this.player.close();
                this.player = null;
            } catch (Exception e) {
            }
        }
    }

    void setVolume(int volume) {
        if (this.player != null) {
            VolumeControl volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            // Only the current Player changes. game.volume, which startPlayer uses for the next
            // sound, is left as it is.
            volumeControl.setLevel(20 * volume);
        }
    }
}
