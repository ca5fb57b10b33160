/*
 * Parses a version-1 binary sprite description from a CGlobals file index and keeps the result in
 * parallel arrays, then manages the images those sprites draw from. load reads the stream strictly
 * in this order: flags, images, modules, fmodules, frames, aframes, animations. Each section is
 * present only when its flagsA bit is set, and many field widths depend on flagsB bits. The data
 * forms an index chain: an animation lists aframes, an aframe names a frame, a frame lists
 * fmodules, an fmodule names a module, and a module names an image. Each image has a status byte.
 * InvalidateDeviceObjects drops loaded images, RestoreDeviceObjects reloads invalidated or special
 * ones, and loadAnimationImages marks and loads only the images that one animation reaches.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class CSpriteManager {

    /**
     * flagsA bits choose which sections and optional per-entry fields the file contains. A field
     * whose bit is clear takes no bytes in the stream, so each bit test in load must match the
     * writer exactly or every later read shifts.
     */
    private static final int MASK_EXPORT_IMAGES = 0x0001;
    private static final int MASK_EXPORT_MODULES = 0x0002;
    private static final int MASK_EXPORT_FMODULES = 0x0004;
    private static final int MASK_EXPORT_FRAMES = 0x0008;
    private static final int MASK_EXPORT_AFRAMES = 0x0010;
    private static final int MASK_EXPORT_ANIMS = 0x0020;
    private static final int MASK_EXPORT_MODULES_IMAGEIDX = 0x0040;
    static final int MASK_EXPORT_FMODULES_FLAG = 0x0080;
    private static final int MASK_EXPORT_FRAME_COLLISION = 0x0100;
    private static final int MASK_EXPORT_FRAME_HITPOINTS = 0x0200;
    static final int MASK_EXPORT_AFRAMES_OFFSETS = 0x0400;
    private static final int MASK_EXPORT_AFRAMES_FLAGS = 0x0800;
    private static final int MASK_EXPORT_AFRAMES_TIME = 0x1000;

    /**
     * flagsB bits choose a field's width: a 16-bit short when set, a single byte when clear. With
     * MASK_MODULE_XYWH_ON_SHORT set, one module takes 8 bytes for x, y, w and h; with it clear, it
     * takes 4 bytes.
     */
    static final int MASK_MODULE_XYWH_ON_SHORT = 0x0001;
    static final int MASK_FMODULE_MODULEID_ON_SHORT = 0x0002;
    static final int MASK_FMODULE_OFFSETS_ON_SHORT = 0x0004;
    private static final int MASK_FRAME_COLLISION_ON_SHORT = 0x0008;
    private static final int MASK_FRAME_HITPOINTS_ON_SHORT = 0x0010;
    private static final int MASK_FRAME_FMODULES_ON_SHORT = 0x0020;
    private static final int MASK_AFRAME_OFFSETS_ON_SHORT = 0x0040;
    private static final int MASK_AFRAME_FRAMEIDS_ON_SHORT = 0x0080;
    private static final int MASK_ANIMS_AFRAMES_ON_SHORT = 0x0100;

    /**
     * In the shown code, load sets every image to INVALIDATED. RestoreDeviceObjects turns
     * INVALIDATED or SPECIAL into LOADED. InvalidateDeviceObjects turns LOADED back into
     * INVALIDATED. loadAnimationImages sets SPECIAL.
     */
    private static final byte IMAGE_NOT_LOADED = 0;
    private static final byte IMAGE_LOADED = 1;
    private static final byte IMAGE_INVALIDATED = 2;
    private static final byte IMAGE_SPECIAL = 3;
    /**
     * RestoreDeviceObjects builds the resource path rootDir + loadedFile + ".pak" from these two
     * fields, but only while imageNamesLoaded is false.
     */
    public String rootDir = "/";
    public String loadedFile = "";
    /**
     * common header
     */
    public int flagsA = 0;
    public int flagsB = 0;
    /**
     * image information
     */
    public short imageNo = 0;
    /**
     * Each array has one entry per image, sized by imageNo. The low two bits of an imageFlags
     * entry select the branch RestoreDeviceObjects uses to build that image.
     */
    public byte imageFlags[] = null;
    public String[] imageNames = null;
    public byte imageStatus[] = null;
    public Image[] imageBuffer;
    public boolean imageNamesLoaded = false;
    /**
     * modules information
     */
    public int moduleNo = 0;
    /**
     * module_imgIdx exists only when MASK_EXPORT_MODULES_IMAGEIDX was set. loadAnimationImages
     * depends on it to map modules to images.
     */
    public byte module_imgIdx[] = null;
    public short moduleX[] = null;
    public short moduleY[] = null;
    public short moduleW[] = null;
    public short moduleH[] = null;
    /**
     * fmodules information
     */
    public int fmoduleNo = 0;
    /**
     * An fmodule places one module at offset (ox, oy). fmodule_flags is allocated only when
     * MASK_EXPORT_FMODULES_FLAG is set.
     */
    public short fmodule_moduleIdx[] = null;
    public short fmodule_ox[] = null;
    public short fmodule_oy[] = null;
    public byte fmodule_flags[] = null;
    /**
     * frames information
     */
    public int framesNo = 0;
    /**
     * frame_hitPtsPosXY[i] stores the hit points of frame i as interleaved pairs, so the x of
     * point j is at 2j and its y at 2j+1.
     */
    public short frame_collX[] = null;
    public short frame_collY[] = null;
    public short frame_collW[] = null;
    public short frame_collH[] = null;
    public byte frame_hitPtsVal[] = null;
    public short frame_hitPtsPosXY[][] = null;
    /**
     * frame_fmodulesIdx[i] lists the fmodule indices that make up frame i. It is allocated
     * whenever frames are exported.
     */
    public short frame_fmodulesIdx[][] = null;
    /**
     * animation frames information
     */
    public int aframesNo = 0;
    /**
     * The offset, flag and duration arrays exist only when their flagsA bits are set.
     * aframe_frameIdx is always filled when aframes are exported.
     */
    public short aframe_ox[] = null;
    public short aframe_oy[] = null;
    public byte aframe_flags[] = null;
    public short aframe_duration[] = null;
    public short aframe_frameIdx[] = null;
    /**
     * animations information
     */
    public int animationNo = 0;
    /**
     * animation_aframeIdx[i] is the ordered aframe sequence of animation i, and its length is the
     * per-animation count read from the file.
     */
    public short animation_aframeIdx[][] = null;
    public byte animation_flags[] = null;

    public CSpriteManager() {
        imageNamesLoaded = false;
        rootDir = "/";
    }

    public CSpriteManager(String root) {
        imageNamesLoaded = false;
        rootDir = root;
    }

    // file index of the sprite data; its image buffers follow at the next indices
    int spr_index = -1;

    /**
     * index becomes spr_index, and the image data is expected at the file indices after it. With
     * allocateImages, every image is loaded at the end, because each one starts as INVALIDATED.
     */
    public void load(int index, boolean loadImageNames, boolean allocateImages) {
        spr_index = index;
        InputStream is = CGlobals.getFile(index);
        CGlobals.closeFile(index);

        // A version other than 1 returns at once. Fields from any earlier load stay as they were,
        // and imageNamesLoaded is not changed.
        int version = CGlobals.readByte(is);
        if (version != 1) {
            System.err.println("CSpriteManager::load() -> wrong file version\nAccepts version 1 but version is:" + version);
            return;
        }

        /**
         * flags
         */
        flagsA = CGlobals.readShort(is);
        flagsB = CGlobals.readShort(is);

        if ((flagsA & MASK_EXPORT_IMAGES) != 0) {
            // The image count is an unsigned byte, so at most 255 images.
            imageNo = CGlobals.readUnsignedByte(is);
            System.err.println("img no=" + imageNo);
            imageFlags = new byte[imageNo];
            imageStatus = new byte[imageNo];
            imageBuffer = new Image[imageNo];
            for (int i = 0; i < imageNo; i++) {
                imageFlags[i] = (byte) CGlobals.readUnsignedByte(is);
                // Starting as INVALIDATED lets RestoreDeviceObjects(true, ...) load each image.
                imageStatus[i] = IMAGE_INVALIDATED;
            }
        }

        if ((flagsA & MASK_EXPORT_MODULES) != 0) {
            moduleNo = CGlobals.readShort(is);
            System.err.println("modules=" + moduleNo);
            moduleX = new short[moduleNo];
            moduleY = new short[moduleNo];
            moduleW = new short[moduleNo];
            moduleH = new short[moduleNo];
            // The per-module image index byte is read before the four coordinates of the same
            // module, matching the stream order.
            if ((flagsA & MASK_EXPORT_MODULES_IMAGEIDX) != 0) {
                module_imgIdx = new byte[moduleNo];
            }

            for (int i = 0; i < moduleNo; i++) {
                if ((flagsA & MASK_EXPORT_MODULES_IMAGEIDX) != 0) {
                    module_imgIdx[i] = (byte) CGlobals.readUnsignedByte(is);
                }
                if ((flagsB & MASK_MODULE_XYWH_ON_SHORT) != 0) {
                    moduleX[i] = CGlobals.readShort(is);
                    moduleY[i] = CGlobals.readShort(is);
                    moduleW[i] = CGlobals.readShort(is);
                    moduleH[i] = CGlobals.readShort(is);
                } else {
                    moduleX[i] = CGlobals.readUnsignedByte(is);
                    moduleY[i] = CGlobals.readUnsignedByte(is);
                    moduleW[i] = CGlobals.readUnsignedByte(is);
                    moduleH[i] = CGlobals.readUnsignedByte(is);
                }
            }
        }
        CGame.DBG("loading Fmodules");
        if ((flagsA & MASK_EXPORT_FMODULES) != 0) {
            // The layout of one fmodule entry is module index, ox, oy, then an optional flag byte.
            // Only the module index and offsets change width with flagsB.
            fmoduleNo = CGlobals.readShort(is);
            System.err.println("fmodules=" + fmoduleNo);
            fmodule_moduleIdx = new short[fmoduleNo];
            fmodule_ox = new short[fmoduleNo];
            fmodule_oy = new short[fmoduleNo];

            if ((flagsA & MASK_EXPORT_FMODULES_FLAG) != 0) {
                fmodule_flags = new byte[fmoduleNo];
            }

            for (int i = 0; i < fmoduleNo; i++) {
                if ((flagsB & MASK_FMODULE_MODULEID_ON_SHORT) != 0) {
                    fmodule_moduleIdx[i] = CGlobals.readShort(is);
                } else {
                    fmodule_moduleIdx[i] = CGlobals.readUnsignedByte(is);
                }
                if ((flagsB & MASK_FMODULE_OFFSETS_ON_SHORT) != 0) {
                    fmodule_ox[i] = CGlobals.readShort(is);
                    fmodule_oy[i] = CGlobals.readShort(is);
                } else {
                    fmodule_ox[i] = CGlobals.readByte(is);
                    fmodule_oy[i] = CGlobals.readByte(is);
                }

                if ((flagsA & MASK_EXPORT_FMODULES_FLAG) != 0) {
                    fmodule_flags[i] = CGlobals.readByte(is);
                }
            }
        }

        CGame.DBG("loading frames");
        if ((flagsA & MASK_EXPORT_FRAMES) != 0) {
            // The layout of one frame entry is an optional collision box, an optional hit-point
            // block, then an unsigned-byte fmodule count followed by that many fmodule indices.
            framesNo = CGlobals.readShort(is);
            frame_fmodulesIdx = new short[framesNo][];

            if ((flagsA & MASK_EXPORT_FRAME_COLLISION) != 0) {
                frame_collX = new short[framesNo];
                frame_collY = new short[framesNo];
                frame_collW = new short[framesNo];
                frame_collH = new short[framesNo];
            }

            if ((flagsA & MASK_EXPORT_FRAME_HITPOINTS) != 0) {
                frame_hitPtsVal = new byte[framesNo];
                frame_hitPtsPosXY = new short[framesNo][];
            }

            int frame_fmodulesNo, frame_hitPtsNo;
            for (int i = 0; i < framesNo; i++) {
                if ((flagsA & MASK_EXPORT_FRAME_COLLISION) != 0) {
                    if ((flagsB & MASK_FRAME_COLLISION_ON_SHORT) != 0) {
                        frame_collX[i] = CGlobals.readShort(is);
                        frame_collY[i] = CGlobals.readShort(is);
                        frame_collW[i] = CGlobals.readShort(is);
                        frame_collH[i] = CGlobals.readShort(is);
                    } else {
                        frame_collX[i] = CGlobals.readByte(is);
                        frame_collY[i] = CGlobals.readByte(is);
                        frame_collW[i] = CGlobals.readUnsignedByte(is);
                        frame_collH[i] = CGlobals.readUnsignedByte(is);
                    }
                }
                if ((flagsA & MASK_EXPORT_FRAME_HITPOINTS) != 0) {
                    // The count is read as a short but cast to byte, so only its low 8 bits
                    // remain. For example, 300 (0x012C) becomes 44. The array then gets two slots
                    // per point.
                    frame_hitPtsNo = (byte) CGlobals.readShort(is);
                    frame_hitPtsPosXY[i] = new short[frame_hitPtsNo * 2];

                    // The single value byte of the frame comes after the count and before the
                    // point coordinates.
                    frame_hitPtsVal[i] = CGlobals.readByte(is);
                    for (int j = 0; j < frame_hitPtsNo; j++) {
                        if ((flagsB & MASK_FRAME_HITPOINTS_ON_SHORT) != 0) {
                            frame_hitPtsPosXY[i][j * 2] = CGlobals.readShort(is);
                            frame_hitPtsPosXY[i][j * 2 + 1] = CGlobals.readShort(is);
                        } else {
                            frame_hitPtsPosXY[i][j * 2] = CGlobals.readByte(is);
                            frame_hitPtsPosXY[i][j * 2 + 1] = CGlobals.readByte(is);
                        }
                    }

                }
                // The fmodule count per frame is an unsigned byte, so from 0 to 255 entries. A
                // count of 0 gives an empty array, not null.
                frame_fmodulesNo = CGlobals.readUnsignedByte(is);
                frame_fmodulesIdx[i] = new short[frame_fmodulesNo];

                for (int j = 0; j < frame_fmodulesNo; j++) {
                    if ((flagsB & MASK_FRAME_FMODULES_ON_SHORT) != 0) {
                        frame_fmodulesIdx[i][j] = CGlobals.readShort(is);
                    } else {
                        frame_fmodulesIdx[i][j] = CGlobals.readUnsignedByte(is);
                    }
                }
            }
        }

        CGame.DBG("loading aframes");
        if ((flagsA & MASK_EXPORT_AFRAMES) != 0) {
            // The layout of one aframe entry is optional offsets, optional flags, optional
            // duration, and last the frame index.
            aframesNo = CGlobals.readShort(is);
            aframe_frameIdx = new short[aframesNo];
            if ((flagsA & MASK_EXPORT_AFRAMES_OFFSETS) != 0) {
                aframe_ox = new short[aframesNo];
                aframe_oy = new short[aframesNo];
            }
            if ((flagsA & MASK_EXPORT_AFRAMES_FLAGS) != 0) {
                aframe_flags = new byte[aframesNo];
            }
            if ((flagsA & MASK_EXPORT_AFRAMES_TIME) != 0) {
                aframe_duration = new short[aframesNo];
            }
            for (int i = 0; i < aframesNo; i++) {
                if ((flagsA & MASK_EXPORT_AFRAMES_OFFSETS) != 0) {
                    if ((flagsB & MASK_AFRAME_OFFSETS_ON_SHORT) != 0) {
                        aframe_ox[i] = CGlobals.readShort(is);
                        aframe_oy[i] = CGlobals.readShort(is);
                    } else {
                        aframe_ox[i] = CGlobals.readByte(is);
                        aframe_oy[i] = CGlobals.readByte(is);
                    }
                }
                if ((flagsA & MASK_EXPORT_AFRAMES_FLAGS) != 0) {
                    aframe_flags[i] = CGlobals.readByte(is);
                }
                if ((flagsA & MASK_EXPORT_AFRAMES_TIME) != 0) {
                    // The duration is an unsigned byte widened into a short.
                    aframe_duration[i] = CGlobals.readUnsignedByte(is);
                }
                if ((flagsB & MASK_AFRAME_FRAMEIDS_ON_SHORT) != 0) {
                    aframe_frameIdx[i] = CGlobals.readShort(is);
                } else {
                    aframe_frameIdx[i] = CGlobals.readUnsignedByte(is);
                }
            }
        }

        CGame.DBG("loading animations");
        if ((flagsA & MASK_EXPORT_ANIMS) != 0) {
            // The layout of one animation entry is a flags byte, an unsigned-byte aframe count,
            // then that many aframe indices, each a short or a byte depending on
            // MASK_ANIMS_AFRAMES_ON_SHORT.
            animationNo = CGlobals.readShort(is);
            System.err.println("anim count=" + animationNo);
            animation_aframeIdx = new short[animationNo][];
            animation_flags = new byte[animationNo];
            int animation_aframeCnt;
            for (int i = 0; i < animationNo; i++) {
                animation_flags[i] = CGlobals.readByte(is);
                animation_aframeCnt = CGlobals.readUnsignedByte(is);
                animation_aframeIdx[i] = new short[animation_aframeCnt];
                for (int j = 0; j < animation_aframeCnt; j++) {
                    if ((flagsB & MASK_ANIMS_AFRAMES_ON_SHORT) != 0) {
                        animation_aframeIdx[i][j] = CGlobals.readShort(is);
                    } else {
                        animation_aframeIdx[i][j] = CGlobals.readUnsignedByte(is);
                    }
                }
            }
        }
        // A failure to close is only logged, and loading goes on.
        try {
            is.close();
        } catch (Exception e) {
            CGame.DBG("could not close InputStream");
        }
        // Setting this true makes later restores read image data from CGlobals buffers at
        // spr_index + 1 + i rather than from the .pak resource.
        imageNamesLoaded = true;
        if (allocateImages) {
            RestoreDeviceObjects(true, true);
        }
    }

    /**
     * Follows the chain animation → aframe → frame → fmodules → module → image and marks each
     * image reached as SPECIAL. It then restores only special images. Example: animation 0 lists
     * aframe 3, aframe_frameIdx[3] = 5, frame 5 lists fmodule 7, fmodule_moduleIdx[7] = 2, and
     * module_imgIdx[2] = 1, so image 1 is loaded. Images already LOADED are marked too, so they
     * are rebuilt. The return value is always 0.
     */
    int loadAnimationImages(int animID) {
        byte imgIdx;
        int ii = 0, jj = 0, fmodules = 0, fmoduleid = 0;

        for (ii = 0; ii < animation_aframeIdx[animID].length; ii++) {
            fmodules = frame_fmodulesIdx[aframe_frameIdx[animation_aframeIdx[animID][ii]]].length;
            for (jj = 0; jj < fmodules; jj++) {
                fmoduleid = frame_fmodulesIdx[aframe_frameIdx[animation_aframeIdx[animID][ii]]][jj];
                imgIdx = module_imgIdx[fmodule_moduleIdx[fmoduleid]];
                System.err.println("img idx=" + imgIdx);
                // The & 0xFF reads the stored byte as 0..255, so an image index above 127 does not
                // become negative.
                imageStatus[imgIdx & 0xFF] = IMAGE_SPECIAL;
            }
        }
        RestoreDeviceObjects(false, true);
        return 0;
    }

    /**
     * Clears only LOADED images; SPECIAL and INVALIDATED entries are left alone. The return value
     * is how many images were dropped, and System.gc() is asked to reclaim their memory.
     */
    int InvalidateDeviceObjects() {
        int i, count = 0;
        for (i = 0; i < imageNo; i++) {
            if (imageStatus[i] == IMAGE_LOADED) {
                imageBuffer[i] = null;
                imageStatus[i] = IMAGE_INVALIDATED;
                count++;
            }
        }
        System.gc();
        return count;
    }

    /**
     * Loads each image whose status matches one of the two flags, then returns how many were set
     * LOADED. With imageNamesLoaded set, image ii comes from the file buffer at spr_index + 1 +
     * ii. For example, with spr_index 10, image 2 reads file 13.
     */
    int RestoreDeviceObjects(boolean restoreInvalidated, boolean restoreSpecial) {
        int count = 0;
        System.err.println("image number=" + imageNo);
        for (int ii = 0; ii < imageNo; ii++) {
            if (imageStatus[ii] == IMAGE_INVALIDATED && restoreInvalidated || imageStatus[ii] == IMAGE_SPECIAL && restoreSpecial) {
                try {
                    if (imageNamesLoaded) { //we loaded imgs, freed them, and are reloading now
                        byte imgFlag = (byte) (imageFlags[ii] & 0x03);
                        switch (imgFlag) {
                            case 0:
                                // For flag value 0 the whole buffer is decoded by
                                // Image.createImage, and that file index is closed afterwards.
                                imageBuffer[ii] = Image.createImage(CGlobals.getBuffer(spr_index + 1 + ii), 0,
                                        CGlobals.getBuffer(spr_index + 1 + ii).length);
                                CGlobals.closeFile(spr_index + 1 + ii);
                                break;
                        }
                    } else { //we never loaded imgs, now loading
                        imageBuffer[ii] = CGlobals.getImg(getClass().getResourceAsStream(rootDir + loadedFile + ".pak"), ii, 0);
                    }

                    imageStatus[ii] = IMAGE_LOADED;
                    count++;
                } catch (Exception e) {
                    CGame.DBG("restore device objects failed!\nCould not load " + imageNames[ii] + "\n" + e.toString());
                }
            }
        }
        System.gc();
        return count;
    }

    /**
     * looks for an int header in the byte array and returns the position.
     * Returns -1 if not found.
     */
    static int getHEADER(int header, byte[] pngTemp) {
        // Tries each start position that still has four bytes after it. For each, it builds a
        // big-endian value from bytes i..i+3 and returns the first position whose value equals
        // header. For example, bytes 00 00 01 02 give 258. An array shorter than 4 bytes returns
        // -1.
        for (int i = 0; i + 3 < pngTemp.length; i++) {
            long actualValue = 0;
            for (int j = i; j < i + 4; j++) {
                // The & 0xFF keeps each byte unsigned before it is shifted by 24, 16, 8 or 0. When
                // the first byte is 0x80 or more, the shifted int is negative, so the sum matches
                // a negative int header in the same way.
                actualValue += (pngTemp[j] & 0x000000FF) << (8 * (3 - (j - i)));
            }
            if (actualValue == header) {
                return i;
            }
        }
        return -1;
    }
}
