/*
 * Holds index constants into the CircleImageView attribute-id array; each constant is the position
 * of the matching attribute within that array, numbered 0 to 4.
 */
package circleimage;

public final class CircleImageStyleable {
    public static final int CircleImageView_civ_border_color = 0;
    public static final int CircleImageView_civ_border_overlay = 1;
    public static final int CircleImageView_civ_border_width = 2;
    public static final int CircleImageView_civ_circle_background_color = 3;
    public static final int CircleImageView_civ_fill_color = 4;
    public static final int[] CircleImageView = new int[]{2130903214, 2130903215, 2130903216, 2130903217, 2130903218};
}
