import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays sounds from one static Player array shared by all instances. g_PlayingSounds counts
 * players started here, minus the players stopped here and the end events reported by
 * StopListener.
 */
public class CSound {

    boolean run = false;
    int sndId = -1;
    static int lastSoundId = -1;
    int loop = 0;
    static int g_PlayingSounds = 0;
    static Player[] sounds;
    boolean playSound = false;

    public CSound() {
        run = true;
    }

    public void startSound(int soundid, int loopCount) {

        System.out.println("start");

        // A request is dropped while any counted sound is playing, or while sound is switched off
        // through setSoundOnOff.
        if (!isSoundPlaying()) {
            if (playSound) {
                System.out.println("start1");
                sndId = soundid;
                loop = loopCount;
                // Only a player that started is counted; a failed or missing one is skipped.
                try {
                    sounds[sndId].setLoopCount(loop);
                    sounds[sndId].start();
                    synchronized (CSound.class) { g_PlayingSounds++; }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // stopAllSound and deallocateSound act on lastSoundId. sndId only holds the id
                // during the start and is reset to -1 afterwards.
                lastSoundId = sndId;
                sndId = -1;
            }
        }
    }

    void stopSound(int index) {
    }

    void deallocateSound(int index) {

        if (sounds == null) {
            return;
        }

        if (index >= 0 && index < sounds.length && sounds[index] != null) {
            // Only the most recently started player is stopped before its slot is released; any
            // other slot is deallocated directly.
            if (isSoundPlaying() && lastSoundId == index) {
                try {
                    sounds[index].stop();
                    synchronized (CSound.class) { g_PlayingSounds--; }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            sounds[index].deallocate();
            sounds[index] = null;
        }
    }

    void stopAllSound() {
        if (sounds == null) {
            return;
        }

        // lastSoundId is -1 until something has started, and may point past a shorter array after
        // a reload.
        if (lastSoundId < 0 || lastSoundId >= sounds.length) {
            return;
        }

        if (sounds[lastSoundId] == null) {
            return;
        }

        if (!isSoundPlaying()) {
            return;
        }

        try {
            sounds[lastSoundId].stop();
            // Counted here: not every host reports STOPPED for a stop the MIDlet asks for.
            synchronized (CSound.class) { g_PlayingSounds--; }
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isSoundPlaying() {
        return g_PlayingSounds > 0;
    }

    void setSoundOnOff(boolean set) {
        playSound = set;
    }

    /**
     * Replaces the whole array, with players taken from consecutive file indices. For example,
     * index 10 with numSound 3 uses files 10, 11 and 12. A non-positive count leaves the current
     * array in place. A player that fails to load leaves a null slot.
     */
    void loadSound(int index, int numSound) {
        if (numSound <= 0) {
            return;
        }

        // The counter is reset here because the new players have never been started.
        g_PlayingSounds = 0;
        sounds = new Player[numSound];

        // A single listener is shared by every player, so all of them update the same counter.
        StopListener listener = new StopListener();
        for (int i = 0; i < sounds.length; i++) {
            try {
                sounds[i] = Manager.createPlayer(CGlobals.getFile(index + i), "audio/midi");
                sounds[i].addPlayerListener(listener);
                sounds[i].prefetch();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Decrements the shared counter on the last end of media (a looping player posts one each
     * loop and is still started until the last) and on stop at a set time; stops asked for by
     * stopAllSound and deallocateSound are counted there.
     */
    public static class StopListener implements PlayerListener {

        public void playerUpdate(Player player, String event, Object eventData) {
            if (event.equals(PlayerListener.END_OF_MEDIA) && player.getState() != Player.STARTED
                    || event.equals(PlayerListener.STOPPED_AT_TIME)) {
                synchronized (CSound.class) { g_PlayingSounds--; }
            }
        }
    };

}
