/*
 * Plays and draws a keyframed sprite animation whose data lives in the parallel arrays of a
 * CSpriteManager. An actor keeps an animation index, a screen position, the current animation
 * frame and a tick count. update advances one tick and reports whether a frame just began or a
 * non-looped animation has locked on its last frame. draw and the two size queries resolve the
 * same current frame through animation frame, frame, frame-module and module tables. initActor and
 * setAnimation reset the playback counters so an existing actor can be reused.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class CActor {

	/**
	 * Bit in animation_flags that makes update wrap back to frame 0 instead of locking on the last
	 * frame.
	 */
	public static final byte ANIMATION_FLAG_LOOPED = 1;

	public int animationID;
	public int posX;
	public int posY;
        /**
         * Ticks already spent on the current frame; 0 means the frame has not yet been shown by
         * update.
         */
        public int framesPassed;
	public int currentFrame;
	/**
	 * Once set, update returns ANIM_FRAMELOCK without touching anything until setAnimation or
	 * initActor clears it.
	 */
	public boolean framelock;

	/**
	 * animationID, framesPassed and currentFrame keep their Java default of 0.
	 */
	public CActor() {
            posX = 0;
            posY = 0;
            framelock = false;
	}

	public CActor(int animID, int pX, int pY) {
            animationID = animID;
            posX = pX;
            posY = pY;

            framesPassed = 0;
            currentFrame = 0;
            framelock = false;
	}

	public void initActor(int animID, int pX, int pY) {
            animationID = animID;
            posX = pX;
            posY = pY;

            framesPassed = 0;
            currentFrame = 0;
            framelock = false;
	}


	public void setAnimation(int animID) {
            animationID = animID;
            framesPassed = 0;
            currentFrame = 0;
            framelock = false;
	}

        /**
         * Return codes of update.
         */
        public static final int ANIM_PLAYING                 = 0;
	public static final int ANIM_PLAYING_FRAME_ADVANCED  = 1;
	public static final int ANIM_FRAMELOCK               = 2;

	/**
	 * Each call is one tick: with a frame duration of 3, calls return FRAME_ADVANCED, PLAYING,
	 * PLAYING, and the fourth call starts the next frame with FRAME_ADVANCED again.
	 */
	public int update(CSpriteManager sprManager, boolean updatePos) {
            int retval = ANIM_PLAYING;

            if (framelock) {
                return ANIM_FRAMELOCK;
            }

            int aframeID = sprManager.animation_aframeIdx[animationID][currentFrame];

            // The frame's offset is added once when the frame starts, so movement accumulates per
            // frame rather than per tick.
            if (framesPassed == 0) {
                retval = ANIM_PLAYING_FRAME_ADVANCED;

                if (updatePos) {
                    // sprite has moveable animation frames
                    if ((sprManager.flagsA & CSpriteManager.MASK_EXPORT_AFRAMES_OFFSETS) != 0) {
                            posX += sprManager.aframe_ox[aframeID];
                            posY += sprManager.aframe_oy[aframeID];
                    }
                }
            }

            framesPassed++;
            // framesPassed is already 1 here, so durations of 0 and 1 both hold a frame for a
            // single tick.
            if (framesPassed >= sprManager.aframe_duration[aframeID]) {
                framesPassed = 0;

                currentFrame++;
                if (currentFrame >= sprManager.animation_aframeIdx[animationID].length) {
                    if ((sprManager.animation_flags[animationID] & ANIMATION_FLAG_LOOPED) != 0) {
                        currentFrame = 0;
                        retval = ANIM_PLAYING_FRAME_ADVANCED;
                    } else {
                        // Stepping back keeps currentFrame a valid index, so draw and the size
                        // queries keep showing the last frame.
                        currentFrame--;
                        framelock = true;
                        retval = ANIM_FRAMELOCK;
                    }
            	}
            }

            return retval;
	}

	public void draw(Graphics g, CSpriteManager sprManager) {
            // Each frame module draws a region of a module image at its own offset plus posX/posY,
            // with anchor 0, which MIDP treats as top-left.
            int frameID = sprManager.aframe_frameIdx[sprManager.animation_aframeIdx[animationID][currentFrame]];
            int fmodulesCount = sprManager.frame_fmodulesIdx[frameID].length;

            for (int ii = 0; ii < fmodulesCount; ii++) {
                int fmoduleIdx = sprManager.frame_fmodulesIdx[frameID][ii];

                int drawflag = Sprite.TRANS_NONE;

                // sprite supports flipped modules
                if ((sprManager.flagsA & CSpriteManager.MASK_EXPORT_FMODULES_FLAG) != 0) {
                    int flag = sprManager.fmodule_flags[fmoduleIdx];

                    // Bit 1 gives TRANS_MIRROR_ROT180 and bit 2 ORs in TRANS_MIRROR; with both set
                    // the value is 3, TRANS_ROT180, which flips both axes.
                    if ((flag & 1) != 0) {
                        drawflag = Sprite.TRANS_MIRROR_ROT180;
                    }
                    if ((flag & 2) != 0) {
                        drawflag |= Sprite.TRANS_MIRROR;
                    }
                }

                int moduleIdx = sprManager.fmodule_moduleIdx[fmoduleIdx];
					
                try {
                    // The & 0xFF reads the image index as unsigned, so indices 128 to 255 work; a
                    // failure is logged and the loop goes on with the next module.
                    g.drawRegion(sprManager.imageBuffer[sprManager.module_imgIdx[moduleIdx] & 0xFF],
                            sprManager.moduleX[moduleIdx], sprManager.moduleY[moduleIdx],
                            sprManager.moduleW[moduleIdx], sprManager.moduleH[moduleIdx],
                            drawflag, sprManager.fmodule_ox[fmoduleIdx] + posX, sprManager.fmodule_oy[fmoduleIdx] + posY,
                            0);
                } catch (Exception ex) {
                    CGame.DBG("CActor.paint error:\n" + ex.toString());
                }
            }
	}

        /**
         * Measures from posX to the rightmost module edge: modules at ox -4 width 10 and ox 8
         * width 6 give max(6, 14) = 14. width starts at posX, so the result is never below 0 and
         * parts left of posX do not add to it.
         */
        public int getFrameWidth(CSpriteManager sprManager) {
            int frameID = sprManager.aframe_frameIdx[sprManager.animation_aframeIdx[animationID][currentFrame]];
            int fmodulesCount = sprManager.frame_fmodulesIdx[frameID].length;
            int width = posX;

            for (int ii = 0; ii < fmodulesCount; ii++) {
                int fmoduleIdx = sprManager.frame_fmodulesIdx[frameID][ii];

                int moduleIdx = sprManager.fmodule_moduleIdx[fmoduleIdx];

                if (width < posX + sprManager.fmodule_ox[fmoduleIdx] + sprManager.moduleW[moduleIdx]) {
                    width = posX + sprManager.fmodule_ox[fmoduleIdx] +sprManager.moduleW[moduleIdx];
                }
            }

            return Math.abs(width - posX);
        }

        /**
         * Same measurement as getFrameWidth, downward from posY using fmodule_oy and moduleH.
         */
        public int getFrameHeight(CSpriteManager sprManager) {
            int frameID = sprManager.aframe_frameIdx[sprManager.animation_aframeIdx[animationID][currentFrame]];
            int fmodulesCount = sprManager.frame_fmodulesIdx[frameID].length;
            int height = posY;

            for (int ii = 0; ii < fmodulesCount; ii++) {
                int fmoduleIdx = sprManager.frame_fmodulesIdx[frameID][ii];

                int moduleIdx = sprManager.fmodule_moduleIdx[fmoduleIdx];

                if (height < posY + sprManager.fmodule_oy[fmoduleIdx] + sprManager.moduleH[moduleIdx]) {
                    height = posY + sprManager.fmodule_oy[fmoduleIdx] + sprManager.moduleH[moduleIdx];
                }
            }

            return Math.abs(height - posY);
        }

}
