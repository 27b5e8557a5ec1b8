/*
 * A mutable record of one promo with public fields. Its strings default to non-null values and
 * popupCount defaults to zero.
 */
package unnamed;

/**
 * One row of promo_items. A promo from the config starts premium and not installed.
 */
public final class PromoItem {
    public String title = "";
    public String url = "";
    public String img = "";
    public String premium = "Y";
    public String description = "";
    public String installed = "N";
    public int popupCount;
}
