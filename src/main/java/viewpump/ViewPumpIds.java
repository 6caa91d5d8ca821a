/*
 * Holds two resource id constants, one for a layout resource and one for a view tag.
 */
package viewpump;

final public class ViewPumpIds {
    public static final int viewpump_layout_res = 2131231577;
    public static final int viewpump_tag_id = 2131231578;
}
