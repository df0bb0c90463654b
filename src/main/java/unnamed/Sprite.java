/*
 * Models one level object loaded from Game's tables, whose type picks its behavior. Type 0 plays a
 * keyframed group animation, type 1 runs a scene script, type 2 is a trigger zone, type 3 offers a
 * choice and type 4 moves Game.pointer by keys. Several higher types end the level when their
 * animation reaches a last frame. Objects chain through links, which are indices into
 * Game.floorSprites: trigger() starts a behavior, and tick() continues it each frame until the
 * sprite sets flag 8, often after firing its next link. Flags 16 and 64 stop both ticking and
 * painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends AnimatedSprite implements Constants {

    /**
     * setFlag passes on, as set, any mask holding 16 or 64; a mask with 64 then detaches the
     * parent.
     */
    public Sprite parent;
    public int type;
    public int flags = 0;
    /**
     * Indices into Game.floorSprites, negative for none, read through getLinked. Choice sprites
     * also use slots 1, 2, 4, 6 and 8 as string ids and pass slot 0 to setChoices, and trigger
     * frame 3 uses slot 3 as a flag bit number.
     */
    public short[] links;
    public int index;
    /**
     * Only bit 1 is read: in altMode it forces an odd frame, and otherwise it flips vertical speed
     * and frameOffset in applyTypeStats.
     */
    public int phase;
    public int step = 1;
    /**
     * -1 means armed. Otherwise it holds the index of the sprite this one fired, or the frame
     * number 3 for trigger frame 3, and this blocks firing again.
     */
    public int targetIndex = -1;
    public short[] bounds = new short[4];
    public short[] oldBounds = new short[4];
    /**
     * Box edges left, top, right, bottom, relative to x and baseY, used by computeBounds.
     */
    public short[] offset = new short[4];
    public short[] offsetAlt = new short[4];
    /**
     * Reused output of computeBounds, so each call overwrites this sprite's previous result.
     */
    public short[] scratchBounds = new short[4];
    public int speedX;
    public int speedY;
    public int accelX;
    public int accelY;
    public int frameOffset;
    public int lastX;
    public int groupId;
    /**
     * Current 10-byte record in this sprite's group keyframes; startGroup rewinds it and
     * applyFrame moves it forward.
     */
    public int keyframeIndex = 0;
    // Frame data and width that Game's box sort reads.
    public byte[] data;
    public int frame;
    public int width;
    /**
     * Pixels Game.pointer moves per tick in handleKeys; it is static, so every sprite shares it.
     */
    public static int moveStep = 2;

    public final void load(int index) {
        this.index = index;
        byte[] data = Game.compressedData;
        // Record layout read below: 2 skipped bytes, type, initial frame, 4-byte flags, 1 skipped
        // byte and a link-count byte. Then come 2-byte x, baseY and groupId, 16 skipped bytes and
        // the link shorts.
        int pos = Game.entryOffsets[index];
        pos += 2; // skip
        this.type = data[pos++];
        // Java bytes are signed, so a negative type is moved into 0..255; -56 becomes 200.
        if (this.type < 0) this.type = this.type + 128 + 128;
        renderer = Game.floorObjects[this.type];
        images = new Image[renderer.tileIds.length];
        for (int tileIndex = 0; tileIndex < renderer.tileIds.length; tileIndex++) {
            images[tileIndex] = Game.animImages[renderer.tileIds[tileIndex]];
        }
        byte initialFrame = data[pos++];
        flags = Game.readBigEndian(data, pos, 4);
        pos += 4;
        pos++; // skip
        // The count byte is halved, so a stored 8 gives four links.
        int count = data[pos++] >> 1;
        x = Game.readBigEndian(data, pos, 2);
        pos += 2;
        baseY = Game.readBigEndian(data, pos, 2);
        pos += 2;
        // Both Y fields start equal; the trigger code checks y against baseY to see
        // whether a linked sprite has moved.
        y = baseY;
        groupId = Game.readBigEndian(data, pos, 2);
        pos += 2;
        pos += 16; // skip
        links = new short[count];
        for (int k = 0; k < count; k++) {
            links[k] = (short) Game.readBigEndian(data, pos, 2);
            pos += 2;
        }
        // Each entry holds four shorts, so index << 2 is its start.
        System.arraycopy(Game.entryBounds1, index << 2, offset, 0, 4);
        System.arraycopy(Game.entryBounds2, index << 2, offsetAlt, 0, 4);
        targetIndex = -1;
        super.setFrame(initialFrame, true, true);
        if ((renderer.version & 2) != 0) {
            bounds[0] = 0;
            bounds[1] = 0;
            bounds[2] = 1;
            bounds[3] = 1;
        }
    }

    /**
     * Builds a sprite without an entry record. Every link and offset is -1, so getLinked returns
     * null for every slot, and returning this lets calls chain.
     */
    public final Sprite setup(int index, int typeIndex, int frame) {
        this.index = index;
        type = typeIndex;
        renderer = Game.floorObjects[typeIndex];
        images = new Image[renderer.tileIds.length];
        for (int tileIndex = 0; tileIndex < renderer.tileIds.length; tileIndex++) {
            images[tileIndex] = Game.animImages[renderer.tileIds[tileIndex]];
        }
        links = new short[]{-1, -1, -1, -1};
        offset = new short[]{-1, -1, -1, -1};
        offsetAlt = new short[]{-1, -1, -1, -1};
        targetIndex = -1;
        super.setFrame(frame, true, true);
        if ((renderer.version & 2) != 0) {
            bounds[0] = 0;
            bounds[1] = 0;
            bounds[2] = 1;
            bounds[3] = 1;
        }
        return this;
    }

    /**
     * Resets the sprite for reuse, dropping links, renderer and images; targetIndex ends at 0 here
     * until load or setup sets it to -1.
     */
    public final void clear() {
        parent = null;
        for (int idx = 0; idx < offset.length; idx++) {
            offsetAlt[idx] = 0;
            scratchBounds[idx] = 0;
            bounds[idx] = 0;
            oldBounds[idx] = 0;
        }
        index = 0;
        accelY = 0;
        frameOffset = 0;
        lastX = 0;
        keyframeIndex = 0;
        phase = 0;
        flags = 0;
        step = 1;
        links = null;
        targetIndex = 0;
        ready = false;
        reset();
        renderer = null;
        images = null;
        looping = true;
        collisionDisabled = false;
        x = 0;
        baseY = 0;
        y = 0;
        speedX = 0;
        speedY = 0;
        accelX = 0;
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public final void setFlag(int mask, boolean on) {
        if (on) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
        // Flags are copied to Game.savedFlags only for indices inside the floor range, and not
        // while Game.currentState is 24.
        if (index >= 0 && index < Game.floorTotal && Game.currentState != 24) {
            Game.savedFlags[index] = flags;
        }
        // Bits 16 and 64 decide whether tick and paint act, so Game.collectVisibleSprites runs
        // again. The parent receives the mask as set even when this call clears it.
        if ((mask & 16) != 0 || (mask & 64) != 0) {
            if (parent != null) {
                parent.setFlag(mask, true);
                if ((mask & 64) != 0) {
                    parent = null;
                }
            }
            Game.collectVisibleSprites();
        }
    }

    /**
     * Passes Game.setChoices the value in link slot 0 and the strings whose ids are in slots 1, 2,
     * 4, 6 and 8. Odd slots 3, 5, 7 and 9 hold the outcomes used by updateChoice.
     */
    private void startChoice() {
        Game.getInstance().setChoices(links[0], Game.getString(links[1]), Game.getString(links[2]), Game.getString(links[4]), Game.getString(links[6]), Game.getString(links[8]));
    }

    /**
     * Waits until Game.choicesActive is false, then marks itself done with flag 8 and triggers the
     * sprite in slot 3 + 2 × choiceIndex, so choice 2 fires slot 7. An index outside 0..3 fires
     * nothing.
     */
    private void updateChoice() {
        if (!Game.choicesActive) {
            Sprite linked = null;
            setFlag(8, true);
            switch (Game.getInstance().choiceIndex) {
                case 0:
                    if ((linked = getLinked(3)) != null) {
                        linked.trigger();
                    }
                    return;
                case 1:
                    if ((linked = getLinked(5)) != null) {
                        linked.trigger();
                    }
                    return;
                case 2:
                    if ((linked = getLinked(7)) != null) {
                        linked.trigger();
                    }
                    return;
                case 3:
                    if ((linked = getLinked(9)) != null) {
                        linked.trigger();
                    }
                    break;
            }
        }
    }

    private void startTrigger() {
        // Nothing starts while Game.pointer has flag 4; otherwise this runs the same check that
        // tick repeats each frame.
        if (Game.pointer.hasFlag(4)) {
            return;
        }
        updateTrigger();
    }

    private void updateTrigger() {
        // The animation frame picks the mode: 0 fires on overlap, 1 on overlap plus a key, 2 at
        // once, and 3 when a flag bit appears on link 0. Each mode fires link 1 and records it in
        // targetIndex so it does not fire again. Flag 32 lets the trigger re-arm.
        switch (getFrame()) {
            case 0: {
                Sprite other;
                // Overlap is tested against link 0, or against Game.pointer when slot 0 is empty.
                if ((other = getLinked(0)) == null) {
                    other = Game.pointer;
                }
                if (targetIndex == -1) {
                    Sprite linked;
                    // Link 1 fires only when it has flag 8, the done mark that tick skips over. If
                    // link 1 has moved off its baseY, it is put back at this sprite's baseY and
                    // its speedX is cleared first.
                    if (overlaps(computeBounds(), other.computeBounds()) && (linked = getLinked(1)).hasFlag(8) && targetIndex == -1) {
                        if (linked.y != linked.baseY) {
                            linked.y = baseY;
                            linked.speedX = 0;
                        }
                        linked.trigger();
                        targetIndex = linked.index;
                        return;
                    }
                    break;
                }
                // Once fired, a trigger with flag 32 re-arms only after the overlap ends; without
                // flag 32 it stays spent.
                if (!hasFlag(32) || overlaps(computeBounds(), other.computeBounds())) break;
                targetIndex = -1;
                return;
            }
            case 1: {
                Sprite other;
                if ((other = getLinked(0)) == null) {
                    other = Game.pointer;
                }
                if (Game.paused) break;
                // resetKeys after firing keeps one press from firing twice.
                if (overlaps(computeBounds(), other.computeBounds()) && Game.isKeyPressed(128 | 16)) {
                    Sprite linked;
                    if ((linked = getLinked(1)).hasFlag(8) && targetIndex == -1) {
                        linked.trigger();
                        if (linked.y != linked.baseY) {
                            linked.y = baseY;
                            linked.speedX = 0;
                        }
                        targetIndex = linked.index;
                        Game.resetKeys();
                        return;
                    }
                    // With flag 32, a press while link 1 is busy or already fired re-arms the
                    // trigger for the next press.
                    if (hasFlag(32)) {
                        targetIndex = -1;
                        return;
                    }
                }
                break;
            }
            case 2: {
                // Fires link 1 at once unless targetIndex equals this frame number, then sets flag
                // 8 so tick stops calling here. Link 1 must be set, since it is used without a
                // null check.
                if (targetIndex != getFrame()) {
                    setFlag(8, true);
                    getLinked(1).trigger();
                    targetIndex = -1;
                    return;
                }
                break;
            }
            case 3: {
                Sprite other;
                if ((other = getLinked(0)) == null) break;
                if (targetIndex != getFrame()) {
                    Sprite linked;
                    // Tests bit number links[3] of link 0's flags; with links[3] = 5 this is mask
                    // 32.
                    if ((other.flags & 1 << links[3]) != 0 && (linked = getLinked(1)) != null) {
                        if (linked.y != linked.baseY) {
                            linked.y = baseY;
                            linked.speedX = 0;
                        }
                        linked.trigger();
                        // Storing 3 marks the trigger spent. With flag 32, the next pass clears
                        // it, so the trigger can fire again while the bit stays set.
                        targetIndex = getFrame();
                        return;
                    }
                    break;
                }
                if (!hasFlag(32)) break;
                targetIndex = -1;
                break;
            }
        }
    }

    /**
     * Clears flag 8 so tick advances the group each tick until advanceGroup sets it again.
     */
    private void startGroup() {
        setFlag(8, false);
        Game.groupPlaying = true;
        Game.groupPaused = false;
        Game.groupSkipping = false;
        Game.groupFrame = 0;
        // Makes a group whose members include this sprite's groupId the current group; when
        // several do, the last one wins. It also rewinds keyframes and clears motion on every
        // member of every group. Each listed id must resolve to a sprite, as the result is used
        // without a null check.
        for (int group = 0; group < Game.animCount; group++) {
            for (int member = 0; member < Game.groupSizes[group]; member++) {
                if (Game.groupFrameIds[group][member] == groupId && Game.currentGroup != group) {
                    Game.currentGroup = group;
                }
                frameOffset = 0;
                accelX = 0;
                speedY = 0;
                speedX = 0;
                Sprite sprite = Game.findSpriteByGroupId(Game.groupFrameIds[group][member]);
                sprite.keyframeIndex = 0;
                sprite.frameOffset = 0;
                sprite.accelX = 0;
                sprite.speedY = 0;
                sprite.speedX = 0;
            }
        }
        Sprite linked;
        // The camera follows link 0 when one is set.
        if ((linked = getLinked(0)) != null) {
            Game.setCameraTarget(linked, true);
        }
    }

    /**
     * Game.groupIds[currentGroup] serves as the group's frame count. Normally one frame is applied
     * per tick, but while skipping every remaining frame is applied in one call: with a count of
     * 30 and groupFrame at 28, frames 28 and 29 run.
     */
    private void advanceGroup() {
        if (Game.groupPaused) return;
        if (Game.groupSkipping) {
            while (Game.groupFrame < Game.groupIds[Game.currentGroup]) {
                applyFrame(Game.groupFrame);
                Game.groupFrame++;
            }
            Game.setCameraTarget(this, true);
        } else if (Game.groupFrame < Game.groupIds[Game.currentGroup]) {
            applyFrame(Game.groupFrame);
            Game.groupFrame++;
        }
        // At the end the sprite marks itself done with flag 8, stops the group and fires link 1.
        if (Game.groupFrame >= Game.groupIds[Game.currentGroup]) {
            setFlag(8, true);
            Game.groupPlaying = false;
            Game.groupSkipping = false;
            speedY = 0;
            speedX = 0;
            Sprite linked;
            if ((linked = getLinked(1)) != null) {
                linked.trigger();
                setFlag(8, true);
            }
        }
    }

    /**
     * Plays sound 1 when this sprite's own frame is 1, and stops the current sound when it is 0.
     * Then it positions every member of the current group for group frame frame.
     */
    private void applyFrame(int frame) {
        if (getFrame() == 1) {
            if (!Game.soundDisabled) {
                Game.playSound(1, 1);
            }
        } else if (getFrame() == 0) {
            Game.stopCurrent();
        }
        for (int member = 0; member < Game.groupSizes[Game.currentGroup]; member++) {
            Sprite sprite;
            if ((sprite = Game.findSpriteByGroupId(Game.groupFrameIds[Game.currentGroup][member])) != null) {
                if (sprite.type == 0) {
                    sprite.update();
                }
                byte[] keyframes;
                // each keyframe record is 10 bytes
                int count = (keyframes = Game.groupData[Game.currentGroup][member]).length / 10;
                // Record layout used here: a group-frame short at 0, an animation-frame short at
                // 2, an x short at 5, a y short at 7, and a flag byte at 9 whose bit 1 sets flag 1
                // and bit 2 sets flag 16.
                while (true) {
                    int base = sprite.keyframeIndex * 10;
                    // On an exact key frame the record's flags, frame and position are applied,
                    // and the code below still adds one step toward the next key.
                    if (frame == Game.readShort(keyframes, base + 0)) {
                        byte flagByte = Game.readByte(keyframes, base + 10 - 1);
                        sprite.setFlag(1, (flagByte & 1) != 0);
                        sprite.setFlag(16, (flagByte & 2) != 0);
                        sprite.setFrame(Game.readShort(keyframes, base + 2), true, true);
                        sprite.x = Game.readShort(keyframes, base + 5);
                        sprite.y = Game.readShort(keyframes, base + 7);
                        sprite.baseY = sprite.y;
                    } else if (frame <= Game.readShort(keyframes, keyframes.length - 10 + 0) && (frame <= Game.readShort(keyframes, base + 0) || frame >= Game.readShort(keyframes, base + 0 + 10))) {
                        if (frame >= Game.readShort(keyframes, base + 0 + 10)) {
                            sprite.keyframeIndex++;
                        }
                        continue;
                    }
                    if (sprite.keyframeIndex < count - 1) {
                        short nextX = Game.readShort(keyframes, base + 5 + 10);
                        short nextY = Game.readShort(keyframes, base + 7 + 10);
                        int span = Game.readShort(keyframes, base + 0 + 10) - Game.readShort(keyframes, base + 0);
                        short curX = Game.readShort(keyframes, base + 5);
                        short curY = Game.readShort(keyframes, base + 7);
                        // The step is the integer quotient of distance over frame span. For x from
                        // 10 to 40 over frames 0 to 10 it is 3; for a 25-pixel move over 10 frames
                        // it is 2, and the next key's exact position is set on arrival.
                        int stepX = (nextX - curX) / span;
                        int stepY = (nextY - curY) / span;
                        sprite.x += stepX;
                        sprite.y += stepY;
                        sprite.baseY = curY;
                        // The sprite that drives the group also keeps the step as its speed.
                        if (sprite == this) {
                            this.speedX = stepX;
                            speedY = stepY;
                        }
                    }
                    break;
                }
            }
        }
    }

    private void startCutscene() {
        // Runs only while no script is running. If no script id equals groupId, Game.scriptIndex
        // keeps its earlier value, and that value decides whether startScript runs.
        if (Game.scriptRunning) return;
        // Clearing flag 8 lets tick call handleCutsceneEnd each frame until the script ends.
        setFlag(8, false);
        Game.scriptRunning = true;
        Game.commandIndex = 0;
        for (int i = 0; i < Game.scriptIds.length; i++) {
            if (Game.scriptIds[i] == groupId) {
                Game.scriptIndex = i;
                break;
            }
        }
        if (Game.scriptIndex >= 0) {
            Game.startScript(Game.scriptIndex, groupId);
        }
    }

    /**
     * Advances the script each tick. When the script has finished, it fires link 0 and marks this
     * sprite done. With slot 0 empty the fallback is Game.pointer, which is never triggered; if
     * the pointer is also null, the sprite stays active and checks again next tick.
     */
    private void handleCutsceneEnd() {
        Game.updateScript();
        if (!Game.scriptRunning) {
            Sprite linked;
            if ((linked = getLinked(0)) == null) {
                linked = Game.pointer;
            }
            if (linked == null) return;
            if (linked != Game.pointer) {
                linked.trigger();
            }
            targetIndex = -1;
            setFlag(8, true);
        }
    }

    /**
     * Starts the script listed under id and triggers the sprite with that groupId, recording its
     * index in targetIndex, while this sprite gets flag 8. startScript receives this sprite's
     * groupId, not id. id must name a sprite, since the lookup result is used without a null
     * check.
     */
    public final void activate(int id) {
        setFlag(8, true);
        for (int idx = 0; idx < Game.scriptIds.length; idx++) {
            if (Game.scriptIds[idx] == id) {
                Game.scriptIndex = idx;
                break;
            }
        }
        Sprite sprite;
        (sprite = Game.findSpriteByGroupId(id)).trigger();
        Game.scriptRunning = true;
        Game.commandIndex = 0;
        targetIndex = sprite.index;
        if (Game.scriptIndex >= 0) {
            Game.startScript(Game.scriptIndex, groupId);
        }
    }

    /**
     * Uses baseY rather than y, so the box stays at the placed height while y moves. With offset
     * -8, -16, 8, 0, x 100 and baseY 50, it gives 92, 34, 108, 50.
     */
    private short[] computeBounds() {
        this.scratchBounds[0] = (short) (offset[0] + x);
        this.scratchBounds[1] = (short) (offset[1] + baseY);
        this.scratchBounds[2] = (short) (offset[2] + x);
        this.scratchBounds[3] = (short) (offset[3] + baseY);
        return this.scratchBounds;
    }

    private boolean overlaps(short[] first, short[] second) {
        // Both boxes go to boxesOverlap in left, top, right, bottom order.
        return boxesOverlap(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
    }

    /**
     * In altMode, phase bit 1 forces an odd frame, so a request for 2 becomes 3. Stats are then
     * applied when on is true or the frame differs from the adjusted mask, but only while phase is
     * nonzero. Outside altMode, stats are applied unless on is false and the frame already equals
     * mask.
     */
    public final void setState(int mask, boolean on) {
        if (Game.altMode) {
            if ((phase & 1) != 0) {
                mask |= 1;
            }
            super.setFrame(mask, on, true);
            if (on || getFrame() != mask) {
                if (phase == 0) return;
                applyTypeStats();
            }
        } else {
            super.setFrame(mask, on, true);
            if (!on && getFrame() == mask) return;
            applyTypeStats();
        }
    }

    /**
     * Reads five bytes per frame from renderer.frameFlags, so frame 3 starts at 15: a bit byte,
     * then speedX, speedY, accelX and frameOffset. Each value is copied only when its bit (1, 2, 4
     * or 8) is set. speedX is negated for a sprite with flag 1.
     */
    private void applyTypeStats() {
        byte[] frameFlags = renderer.frameFlags;
        int base = getFrame() * 5;
        byte flagBits;
        if (((flagBits = frameFlags[0 + base]) & 1) != 0) {
            speedX = frameFlags[1 + base];
            if (this.hasFlag(1)) {
                speedX = -speedX;
            }
        }
        if ((flagBits & 2) != 0) {
            speedY = frameFlags[2 + base];
        }
        if ((flagBits & 4) != 0) {
            accelX = frameFlags[3 + base];
        }
        if ((flagBits & 8) != 0) {
            frameOffset = frameFlags[4 + base];
        }
        if (!Game.altMode && (phase & 1) != 0) {
            if ((flagBits & 2) != 0) {
                speedY = -speedY;
            }
            if ((flagBits & 8) != 0) {
                frameOffset = -frameOffset;
            }
        }
    }

    /**
     * Returns null when links is null, the slot lies past its end or the stored index is negative.
     */
    private Sprite getLinked(int slot) {
        short linkIndex;
        if (links != null && slot < links.length) {
            if ((linkIndex = links[slot]) >= 0) {
                return Game.floorSprites[linkIndex];
            }
            return null;
        }
        return null;
    }

    private void trigger() {
        // Mask 92 clears bits 4, 8, 16 and 64, so tick and paint act on the sprite again. Types
        // above 3 only get this clearing.
        setFlag(92, false);
        switch (type) {
            case 0:
                startGroup();
                return;
            case 1:
                startCutscene();
                return;
            case 2:
                startTrigger();
                return;
            case 3:
                startChoice();
            default:
                return;
        }
    }

    public final void tick() {
        // The early exits run in order: Game.currentState 19, Game.frozen, dialog-only mode for
        // anything but type 1, then hidden flags 16 or 64. update() then runs unless flag 128 is
        // set or visible is true, and flag 8 stops the type logic below.
        if (Game.currentState == 19) return;
        if (Game.frozen) return;
        if (Game.dialogOnly && type != 1) return;
        if (hasFlag(16 | 64)) return;
        if (!hasFlag(128) && !visible) {
            update();
        }
        if (hasFlag(8)) return;
        switch (type) {
            case 0:
                Game.setCameraTarget(this, true);
                advanceGroup();
                return;
            case 1:
                handleCutsceneEnd();
                return;
            case 2:
                // Triggers wait while a group animation plays.
                if (Game.groupPlaying) return;
                updateTrigger();
                return;
            case 3:
                updateChoice();
                return;
            case 4:
                handleKeys();
                return;
            case 5:
            case 6:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                // For these event types, reaching frame 1 with ready set moves to frame 2, ends
                // the level and clears the effect state.
                switch (getFrame()) {
                    case 1:
                        if (ready) {
                            setState(2, false);
                            Game.levelComplete = true;
                            Game.eventRunning = false;
                            Game.effectActive = false;
                            Game.needsRepaint = true;
                            Game.effectTimer = 0;
                            Game.effectVisible = false;
                        }
                    default:
                        return;
                }
            case 7:
                switch (getFrame()) {
                    case 6:
                        if (ready) {
                            Game.levelComplete = true;
                            Game.eventRunning = false;
                            Game.lv23PauseTime = 0;
                            Game.lv23ExitOpen = false;
                            Game.needsRepaint = true;
                        }
                    default:
                        return;
                }
            case 10:
                // Frames 2, 3 and 4 follow each other, each moving on once ready is set; frame 4
                // ends the level.
                switch (getFrame()) {
                    case 2:
                        if (ready) {
                            setState(3, false);
                        }
                        break;
                    case 3:
                        if (ready) {
                            setState(4, false);
                        }
                        break;
                    case 4:
                        if (ready) {
                            Game.levelComplete = true;
                            Game.eventRunning = false;
                            Game.eventPending = false;
                            Game.needsRepaint = true;
                        }
                        break;
                }
                break;
            case 11:
                switch (getFrame()) {
                    case 1:
                        if (ready) {
                            setState(2, false);
                        }
                        break;
                    case 2:
                        if (ready) {
                            Game.eventRunning = false;
                            Game.levelComplete = true;
                            Game.needsRepaint = true;
                        }
                        break;
                    default:
                        return;
                }
                return;
            case 16:
                // Frames 1 to 4 return to frame 0 once ready is set, and frame 5 ends the level.
                switch (getFrame()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (ready) {
                            setState(0, false);
                        }
                        break;
                    case 5:
                        if (ready) {
                            Game.eventRunning = false;
                            Game.levelComplete = true;
                            Game.needsRepaint = true;
                        }
                        break;
                    default:
                        return;
                }
                return;
            case 18:
                // Frame 14 leads to 15, which ends the level.
                switch (getFrame()) {
                    case 14:
                        if (ready) {
                            setState(15, false);
                        }
                        break;
                    case 15:
                        if (ready) {
                            Game.eventRunning = false;
                            Game.levelComplete = true;
                            Game.needsRepaint = true;
                        }
                        break;
                    default:
                        return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Acts only in frame 0, and not while input is disabled or a key in masks 128 or 16 is held.
     * Only one direction moves per tick, checked in order x down, x up, y down, y up, by moveStep
     * pixels. Each move first needs x above 0 or below 315, or y above 5 or below 235.
     */
    private void handleKeys() {
        switch (getFrame()) {
            case 0:
                if (Game.inputDisabled) return;
                if (Game.isKeyDown(128 | 16)) return;
                if (Game.isKeyDown(512 | 1)) {
                    if (Game.pointer.x > 0) {
                        Game.pointer.x -= moveStep;
                        return;
                    }
                } else if (Game.isKeyDown(1024 | 2)) {
                    if (Game.pointer.x < 315) {
                        Game.pointer.x += moveStep;
                        return;
                    }
                } else if (Game.isKeyDown(4 | 256)) {
                    if (Game.pointer.y > 5) {
                        Game.pointer.y -= moveStep;
                        return;
                    }
                } else if (Game.isKeyDown(2048 | 8)) {
                    if (Game.pointer.y < 235) {
                        Game.pointer.y += moveStep;
                    }
                }
            default:
                return;
        }
    }

    public final void paint(Graphics graphics) {
        // Draws at world position minus the camera; flags 1 and 2 are passed on to draw.
        if (!hasFlag(16 | 64)) {
            int drawX = x - Game.cameraX;
            int drawY = y - Game.cameraY;
            switch (type) {
                case 4:
                    draw(graphics, drawX, drawY, hasFlag(1), hasFlag(2), visible);
                    break;
                default:
                    draw(graphics, drawX, drawY, hasFlag(1), hasFlag(2), visible);
                    break;
            }
            // The debug view outlines three boxes in different colors with the clip reset to 320
            // by 240. The first box comes from computeBounds, which uses baseY; the getOffsetY and
            // getOffsetX boxes are offset from x and y.
            if (Game.debugBounds && renderer != null) {
                short left = computeBounds()[0];
                short top = computeBounds()[1];
                short right = computeBounds()[2];
                short bottom = computeBounds()[3];
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16711680);
                graphics.drawRect(left - Game.cameraX, top - Game.cameraY, right - Game.cameraX - (left - Game.cameraX), bottom - Game.cameraY - (top - Game.cameraY));
                int left2 = this.getOffsetY(0, this.hasFlag(1)) + x;
                int top2 = this.getOffsetY(1, this.hasFlag(1)) + y;
                int right2 = this.getOffsetY(2, this.hasFlag(1)) + x;
                int bottom2 = this.getOffsetY(3, this.hasFlag(1)) + y;
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(65280);
                graphics.drawRect(left2 - Game.cameraX, top2 - Game.cameraY, right2 - Game.cameraX - (left2 - Game.cameraX), bottom2 - Game.cameraY - (top2 - Game.cameraY));
                int left3 = this.getOffsetX(0, this.hasFlag(1)) + x;
                int top3 = this.getOffsetX(1, this.hasFlag(1)) + y;
                int right3 = this.getOffsetX(2, this.hasFlag(1)) + x;
                int bottom3 = this.getOffsetX(3, this.hasFlag(1)) + y;
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(255);
                graphics.drawRect(left3 - Game.cameraX, top3 - Game.cameraY, right3 - Game.cameraX - (left3 - Game.cameraX), bottom3 - Game.cameraY - (top3 - Game.cameraY));
            }
        }
    }

    /**
     * Starts the given animation, as a scene script asks.
     */
    public final void setAction(short action) {
        setState(action, false);
    }
}
