package Asterix;

/**
 * Follows a target object, moving a quarter of the remaining distance
 * toward a point ahead of it on each update.
 */
final class Tracker {

    /**
     * Starts at the origin with no target, so update has no effect until a target is set.
     */
    Tracker() {
        this.curX = 0;
        this.stepY = 0;
        this.stepX = 0;
        this.setTarget(null);
    }

    public final void setTarget(GameObject target) {
        this.target = target;
    }

    /**
     * Moves the current position a quarter of the way toward a point
     * 20 units ahead of the target in its facing direction, lowered
     * by its downward speed.
     */
    public final void update() {
        if (this.target != null) {
            int targetX = this.target.posX;
            int targetY = this.target.posY;
            // Positions are in 16.16 fixed point, so 20 << 16 means 20 units; flag bit 0 set means
            // facing left.
            targetX += (this.target.flags & 1) != 0 ? -20 << 16 : 20 << 16;
            if (this.target.velY > 0) {
                // Only downward speed pushes the point lower; rising is ignored.
                targetY += this.target.velY * 4;
            }

            int deltaX = targetX - this.curX;
            int deltaY = targetY - this.curY;
            // Integer division truncates toward zero, so the position stops up to 3 raw units
            // short of the target point.
            this.stepX = deltaX / 4;
            this.stepY = deltaY / 4;
            this.curX += this.stepX;
            this.curY += this.stepY;
        }

    }

    public int curX;

    public int curY = 0;

    public int stepX;

    public int stepY;

    private GameObject target;
}
