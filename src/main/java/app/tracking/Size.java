/*
 * Immutable pair of a width and a height, stored as given with no range check and no accessors.
 */
package app.tracking;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
