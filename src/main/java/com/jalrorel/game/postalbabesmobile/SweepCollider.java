/*
 * Resolves overlap between a moving box and an actor, reporting which actor side the box is pushed
 * out through and how deep it sits. sweep chooses by the actor's sweepMode: 0 treats the actor as
 * a rectangle, 1 and 2 as sloped surfaces interpolated across its width, and any other mode never
 * collides. oppositeSide maps a side to its partner.
 */
package com.jalrorel.game.postalbabesmobile;

public final class SweepCollider {
  /**
   * Penetration depth of the last hit; a miss leaves the previous value.
   */
  public static int sweepDistance;

  /**
   * Pairs 0 with 1 and 2 with 3; any other input gives 2.
   */
  public static int oppositeSide(int direction) {
    switch(direction)
    {
    case 0:
        return 1;

    case 1:
        return 0;

    case 2:
        return 3;

    case 3:
        return 2;
    }
    return 2;
  }

  // Returns the side of the actor with the shallowest overlap, or -1 when the box misses it;
  // the overlap depth is left in sweepDistance.
  public static int sweep(int left, int top, int right, int bottom, Actor actor) {
    int direction;
    if(actor.sweepMode == 0) {
        if(actor.getTop() < bottom && actor.getLeft() < right && top < actor.getBottom() && left < actor.getRight()) {
            // Keeps the smallest of four depths: with actor edges 0 to 20 both ways and a box from
            // 15,5 to 30,25, the depths are 25, 15, 30 and 5, so side 2 wins with 5.
            int distance = bottom - actor.getTop();
            int depth = actor.getBottom() - top;
            if(depth < distance) {
                direction = 0;
                distance = depth;
            } else {
                direction = 1;
            }

            depth = right - actor.getLeft();
            if(depth < distance) {
                direction = 3;
                distance = depth;
            }

            depth = actor.getRight() - left;
            if(depth < distance) {
                direction = 2;
                distance = depth;
            }

            sweepDistance = distance;
        } else {
            direction = -1;
        }
    } else if(actor.sweepMode == 1) {
        // The box must reach from above the actor's top to below its bottom. The surface is
        // sampled at the box's right edge: left 0, top 0, width 20, height 10 and a box right of 8
        // gives 4.
        if(actor.getBottom() < bottom && actor.getLeft() < right && top < actor.getTop() && left < actor.getRight()) {
            int surface;
            if(right <= actor.posX + actor.bounds[2]) {
                surface = actor.getTop() - (right - actor.getLeft()) * (actor.bounds[1] - actor.bounds[3]) / actor.getWidth();
            } else {
                // Past the right bound the surface is clamped to the actor's right edge.
                surface = actor.getTop() - (actor.posX + actor.bounds[2] - actor.getLeft()) * (actor.bounds[1] - actor.bounds[3]) / actor.getWidth();
            }

            if(bottom < surface) {
                direction = -1;
            } else {
                int distance = bottom - surface;
                int depth = actor.getRight() - left;
                if(depth < distance) {
                    direction = 2;
                    distance = depth;
                } else {
                    direction = 1;
                }

                sweepDistance = distance;
            }
        } else {
            direction = -1;
        }
    } else if(actor.sweepMode == 2) {
        if(actor.getTop() < bottom && actor.getLeft() < right && top < actor.getBottom() && left < actor.getRight()) {
            int surface;
            // Here the surface is sampled at the box's left edge, clamped at posX, running from
            // the actor's bottom at its right edge to its top at its left edge.
            if(left >= actor.posX) {
                surface = actor.getBottom() - (actor.getRight() - left) * actor.getHeight() / actor.getWidth();
            } else {
                surface = actor.getBottom() - (actor.getRight() - actor.posX) * actor.getHeight() / actor.getWidth();
            }

            if(bottom < surface) {
                direction = -1;
            } else {
                int distance = bottom - surface;
                int depth = right - actor.getLeft();
                if(depth < distance) {
                    direction = 3;
                    distance = depth;
                } else {
                    direction = 1;
                }

                sweepDistance = distance;
            }
        } else {
            direction = -1;
        }
    } else {
        direction = -1;
    }

    return direction;
  }
}
