/*
 * Represents one game object: a position, a box taken from fixed frame edges or from the current
 * animation frame, growable tables of short values and child actors, and a script and path driver.
 * Each change to position or box calls GameWorld.updateGridCells so the world grid stays in step.
 * update runs the script, steers along a path, then refreshes the box, and reset prepares an
 * instance for reuse.
 */
package com.jalrorel.game.postalbabesmobile;

public final class Actor {

	/**
	 * Position, the animation table, the private player, delayCounter and pathStep are not touched
	 * here, and each call takes the next GameWorld.nextSerial value.
	 */
	public void reset() {
		this.anim = null;
		this.values = null;
		this.children = null;
		this.tileColumns = 0;
		this.tileRows = 0;
		this.cellBottom = -1;
		this.cellRight = -1;
		this.cellTop = -1;
		this.cellLeft = -1;
		this.disabled = false;
		this.followingPath = false;
		this.useFrame = false;
		this.pathId = -1;
		this.sweepMode = 0;
		this.frameBottom = 0;
		this.frameRight = 0;
		this.frameTop = 0;
		this.frameLeft = 0;
		this.hitBottom = 0;
		this.hitTop = 0;
		this.hitRight = 0;
		this.hitLeft = 0;
		this.bounds[3] = this.bounds[2] = this.bounds[1] = this.bounds[0] = 0;
		this.flags = 0;
		this.layer = 2;
		this.updatable = true;
		this.drawable = true;
		this.collidable = true;
		this.serial = GameWorld.nextSerial++;
		this.pendingEvent = -1;
		this.sweepMark = 0;
		this.visible = true;
		this.removed = false;
	}

	/**
	 * Only a real move notifies the grid; setting the same coordinates does nothing.
	 */
	public void setPosition(int _x, int _y) {
		if (_x != this.posX || _y != this.posY) {
			this.posX = _x;
			this.posY = _y;
			GameWorld.updateGridCells(this);
		}
	}

	public void setX(int _x) {
		if (_x != this.posX) {
			this.posX = _x;
			GameWorld.updateGridCells(this);
		}
	}

	public void setY(int _y) {
		if (_y != this.posY) {
			this.posY = _y;
			GameWorld.updateGridCells(this);
		}
	}

	/**
	 * A null table or an index out of range prints a message and reads as 0.
	 */
	public int getValue(int _idx) {
		try {
			return this.values[_idx];
		} catch (Exception e) {
			System.out.println("Field access violation.");
			return 0;
		}
	}

	/**
	 * Grows the table to exactly _idx + 1 entries, copying old values and leaving gaps at 0:
	 * length 3 and index 5 gives length 6. The short cast stores 70000 as 4464.
	 */
	public void setValue(int _idx, int _value) {
		if (this.values == null) {
			this.values = new short[_idx + 1];
		} else if (_idx >= this.values.length) {
			short[] grown = new short[_idx + 1];
			System.arraycopy(this.values, 0, grown, 0, this.values.length);
			this.values = grown;
		}

		this.values[_idx] = (short) _value;
	}

	/**
	 * Grows the same way as setValue; new gaps hold null.
	 */
	public void setChild(int _idx, Actor _child) {
		if (this.children == null) {
			this.children = new Actor[_idx + 1];
		} else if (_idx >= this.children.length) {
			Actor[] grown = new Actor[_idx + 1];
			System.arraycopy(this.children, 0, grown, 0, this.children.length);
			this.children = grown;
		}

		this.children[_idx] = _child;
	}

	public void setAnimationAt(int _idx, AnimationPlayer _frame) {
		if (this.animations == null) {
			this.animations = new AnimationPlayer[_idx + 1];
		} else if (_idx >= this.animations.length) {
			AnimationPlayer[] grown = new AnimationPlayer[_idx + 1];
			System.arraycopy(this.animations, 0, grown, 0, this.animations.length);
			this.animations = grown;
		}

		this.animations[_idx] = _frame;
	}

	/**
	 * Does nothing when there is no table or the index is past its end. The frame and hit boxes
	 * are seeded from frame 0 only while all four of their edges are zero, so they are set once
	 * and then kept.
	 */
	public void setAnimation(int _animId) {
		this.animIndex = (byte) _animId;
		if (this.animations != null && this.animIndex < this.animations.length) {
			this.anim = this.animations[this.animIndex];
			if (this.frameLeft == 0 && this.frameTop == 0 && this.frameRight == 0 && this.frameBottom == 0) {
				int[] frameBounds = AnimationPlayer.getFrameBounds(this.anim.animId, 0);
				// Bounds arrive as x, y, width, height: -8, -16, 16, 16 gives left -8, right 8,
				// top -16, bottom 0.
				this.frameRight = (this.frameLeft = frameBounds[0]) + frameBounds[2];
				this.frameBottom = (this.frameTop = frameBounds[1]) + frameBounds[3];
			}

			if (this.hitLeft == 0 && this.hitTop == 0 && this.hitRight == 0 && this.hitBottom == 0) {
				int[] hitBounds = AnimationPlayer.getFrameBounds(this.anim.animId, 0);
				this.hitRight = (this.hitLeft = hitBounds[0]) + hitBounds[2];
				this.hitBottom = (this.hitTop = hitBounds[1]) + hitBounds[3];
			}

			this.updateBounds();
		}
	}

	/**
	 * Acts only when the id differs from the current one, reusing the private player with its
	 * frame, tick and play flags reset; the box seeding matches setAnimation.
	 */
	public void playAnimation(int _animId) {
		if (this.anim == null || _animId != this.anim.animId) {
			if (this.ownFrame == null) {
				this.ownFrame = new AnimationPlayer(_animId);
			} else {
				this.ownFrame.animId = _animId;
				this.ownFrame.frame = 0;
				this.ownFrame.autoAdvance = this.ownFrame.playing = true;
				this.ownFrame.stopAtEnd = false;
				this.ownFrame.frameTick = 0;
				this.ownFrame.lastFrame = -1;
			}

			this.anim = this.ownFrame;
			if (this.frameLeft == 0 && this.frameTop == 0 && this.frameRight == 0 && this.frameBottom == 0) {
				int[] frameBounds = AnimationPlayer.getFrameBounds(this.anim.animId, 0);
				this.frameRight = (this.frameLeft = frameBounds[0]) + frameBounds[2];
				this.frameBottom = (this.frameTop = frameBounds[1]) + frameBounds[3];
			}

			if (this.hitLeft == 0 && this.hitTop == 0 && this.hitRight == 0 && this.hitBottom == 0) {
				int[] hitBounds = AnimationPlayer.getFrameBounds(this.anim.animId, 0);
				this.hitRight = (this.hitLeft = hitBounds[0]) + hitBounds[2];
				this.hitBottom = (this.hitTop = hitBounds[1]) + hitBounds[3];
			}

			this.updateBounds();
		}
	}

	public int getOffsetTop() {
		return this.bounds[1];
	}

	/**
	 * bounds holds left, top, right and bottom as offsets from posX and posY.
	 */
	public int getLeft() {
		return this.posX + this.bounds[0];
	}

	public int getTop() {
		return this.posY + this.bounds[1];
	}

	public int getRight() {
		return this.posX + this.bounds[2];
	}

	public int getBottom() {
		return this.posY + this.bounds[3];
	}

	public int getWidth() {
		return this.bounds[2] - this.bounds[0];
	}

	public int getHeight() {
		return this.bounds[3] - this.bounds[1];
	}

	/**
	 * With useFrame false the stored frame edges apply; with it true the current animation frame
	 * applies, or an empty box when nothing plays. The grid is told only when an edge changes.
	 */
	public void updateBounds() {
		int[] newBounds = new int[4];

		if (!this.useFrame) {
			newBounds[0] = this.frameLeft;
			newBounds[1] = this.frameTop;
			newBounds[2] = this.frameRight;
			newBounds[3] = this.frameBottom;
		} else if (this.anim == null) {
			newBounds[2] = newBounds[1] = newBounds[0] = newBounds[3] = 0;
		} else {
			int[] frameBounds = AnimationPlayer.getFrameBounds(
					this.anim.animId, this.anim.frame);
			newBounds[0] = frameBounds[0];
			newBounds[1] = frameBounds[1];
			newBounds[2] = frameBounds[0] + frameBounds[2];
			newBounds[3] = frameBounds[1] + frameBounds[3];
		}

		if (newBounds[0] != this.bounds[0] || newBounds[1] != this.bounds[1] || newBounds[2] != this.bounds[2] || newBounds[3] != this.bounds[3]) {
			this.bounds = newBounds;
			GameWorld.updateGridCells(this);
		}
	}

	/**
	 * A positive delayCounter pauses the script and resumes it at resumePc on the tick it reaches
	 * zero; otherwise pendingEvent runs every tick, and anything it throws is discarded so
	 * steering and the box refresh still run.
	 */
	public void update() {
		if (this.delayCounter > 0) {
			--this.delayCounter;
			if (this.delayCounter == 0) {
				GameWorld.runScript(this.resumePc, this);
			}
		} else {
			try {
				GameWorld.runScript(this.pendingEvent, this);
			} catch (Exception e) {
			}
		}

		// Steering compares x only: within 5 of the waypoint x, for example posX 100 against 103,
		// the actor stops, takes the waypoint's third entry as speed and moves to the next
		// waypoint, wrapping to 0 after the last. Otherwise moveDirection is 1 when the actor is
		// left of the waypoint and 2 when it is right of it.
		if (this.followingPath && this.pathId >= 0) {
			if (Math.abs(this.posX - GameWorld.paths[this.pathId][this.pathStep][0]) < 5) {
				this.moveDirection = 0;
				this.speed = (byte) GameWorld.paths[this.pathId][this.pathStep][2];
				++this.pathStep;
				if (this.pathStep >= GameWorld.paths[this.pathId].length) {
					this.pathStep = 0;
				}
			} else if (this.posX < GameWorld.paths[this.pathId][this.pathStep][0]) {
				this.moveDirection = 1;
			} else {
				this.moveDirection = 2;
			}
		}

		this.updateBounds();
	}

	AnimationPlayer anim = null;
	private AnimationPlayer ownFrame = null;
	/**
	 * Read by SweepCollider.sweep to pick the box test or one of the sloped tests.
	 */
	public byte sweepMode;
	public boolean removed;
	public byte layer = 1;
	public int[] bounds = new int[4];
	int posX;
	int posY;
	int frameLeft;
	int frameTop;
	int frameRight;
	int frameBottom;
	int hitLeft;
	int hitTop;
	int hitRight;
	int hitBottom;
	public int speedX;
	public int speedY;
	public boolean useFrame;
	int cellLeft;
	int cellTop;
	int cellRight;
	int cellBottom;
	public short tileColumns;
	public int sweepMark;
	byte kind;
	public int flags;
	public boolean visible;
	public boolean updatable;
	public boolean drawable;
	public boolean collidable;
	public short tileRows;
	int serial;
	public short[] values;
	public Actor[] children;
	byte animIndex;
	public boolean followingPath;
	public boolean disabled;
	short resumePc;
	byte delayCounter;
	public byte speed;
	public byte moveDirection;
	public byte pathId;
	public byte pathStep;
	public int pendingEvent;
	private AnimationPlayer[] animations;

}
