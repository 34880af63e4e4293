/*
 * Converts CSS color text, either a name from the table or #rgb/#rrggbb hex, to an opaque ARGB
 * int, and classifies colors as warm or dark from their RGB bytes while ignoring alpha.
 * getTeamBoardBgDrawable builds a three-stop vertical gradient by blending the color toward white
 * and black through the private blend helper. The name table is filled once in the static block
 * and only read afterwards. getRecommendColorNames hands out a copy of the recommended-name array,
 * so callers cannot change the shared one.
 */
package com.renvetro.everio_sync_v4.platform.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * CSSの色指定(色名, #rrggbb)の解析と色の判定
 */
public class CssColor {

    /** チーム色として推奨する色名 */
    private static final String[] RECOMMEND_COLOR_NAMES = {
        "red", "orange", "yellow", "lime", "green", "teal", "skyblue", "blue",
        "navy", "purple", "pink", "brown", "maroon", "white", "gray", "black"
    };

    /** CSSの色名 (RGB) */
    private static final Map<String, Integer> NAMES = new HashMap<>();
    static {
        // Values are 0xRRGGBB without alpha, which parseColor adds. Aliases share one value, e.g.
        // gray and grey, aqua and cyan.
        NAMES.put("aliceblue", 0xf0f8ff);
        NAMES.put("antiquewhite", 0xfaebd7);
        NAMES.put("aqua", 0x00ffff);
        NAMES.put("aquamarine", 0x7fffd4);
        NAMES.put("azure", 0xf0ffff);
        NAMES.put("beige", 0xf5f5dc);
        NAMES.put("bisque", 0xffe4c4);
        NAMES.put("black", 0x000000);
        NAMES.put("blanchedalmond", 0xffebcd);
        NAMES.put("blue", 0x0000ff);
        NAMES.put("blueviolet", 0x8a2be2);
        NAMES.put("brown", 0xa52a2a);
        NAMES.put("burlywood", 0xdeb887);
        NAMES.put("cadetblue", 0x5f9ea0);
        NAMES.put("chartreuse", 0x7fff00);
        NAMES.put("chocolate", 0xd2691e);
        NAMES.put("coral", 0xff7f50);
        NAMES.put("cornflowerblue", 0x6495ed);
        NAMES.put("cornsilk", 0xfff8dc);
        NAMES.put("crimson", 0xdc143c);
        NAMES.put("cyan", 0x00ffff);
        NAMES.put("darkblue", 0x00008b);
        NAMES.put("darkcyan", 0x008b8b);
        NAMES.put("darkgoldenrod", 0xb8860b);
        NAMES.put("darkgray", 0xa9a9a9);
        NAMES.put("darkgreen", 0x006400);
        NAMES.put("darkgrey", 0xa9a9a9);
        NAMES.put("darkkhaki", 0xbdb76b);
        NAMES.put("darkmagenta", 0x8b008b);
        NAMES.put("darkolivegreen", 0x556b2f);
        NAMES.put("darkorange", 0xff8c00);
        NAMES.put("darkorchid", 0x9932cc);
        NAMES.put("darkred", 0x8b0000);
        NAMES.put("darksalmon", 0xe9967a);
        NAMES.put("darkseagreen", 0x8fbc8f);
        NAMES.put("darkslateblue", 0x483d8b);
        NAMES.put("darkslategray", 0x2f4f4f);
        NAMES.put("darkslategrey", 0x2f4f4f);
        NAMES.put("darkturquoise", 0x00ced1);
        NAMES.put("darkviolet", 0x9400d3);
        NAMES.put("deeppink", 0xff1493);
        NAMES.put("deepskyblue", 0x00bfff);
        NAMES.put("dimgray", 0x696969);
        NAMES.put("dimgrey", 0x696969);
        NAMES.put("dodgerblue", 0x1e90ff);
        NAMES.put("firebrick", 0xb22222);
        NAMES.put("floralwhite", 0xfffaf0);
        NAMES.put("forestgreen", 0x228b22);
        NAMES.put("fuchsia", 0xff00ff);
        NAMES.put("gainsboro", 0xdcdcdc);
        NAMES.put("ghostwhite", 0xf8f8ff);
        NAMES.put("gold", 0xffd700);
        NAMES.put("goldenrod", 0xdaa520);
        NAMES.put("gray", 0x808080);
        NAMES.put("green", 0x008000);
        NAMES.put("greenyellow", 0xadff2f);
        NAMES.put("grey", 0x808080);
        NAMES.put("honeydew", 0xf0fff0);
        NAMES.put("hotpink", 0xff69b4);
        NAMES.put("indianred", 0xcd5c5c);
        NAMES.put("indigo", 0x4b0082);
        NAMES.put("ivory", 0xfffff0);
        NAMES.put("khaki", 0xf0e68c);
        NAMES.put("lavender", 0xe6e6fa);
        NAMES.put("lavenderblush", 0xfff0f5);
        NAMES.put("lawngreen", 0x7cfc00);
        NAMES.put("lemonchiffon", 0xfffacd);
        NAMES.put("lightblue", 0xadd8e6);
        NAMES.put("lightcoral", 0xf08080);
        NAMES.put("lightcyan", 0xe0ffff);
        NAMES.put("lightgoldenrodyellow", 0xfafad2);
        NAMES.put("lightgray", 0xd3d3d3);
        NAMES.put("lightgreen", 0x90ee90);
        NAMES.put("lightgrey", 0xd3d3d3);
        NAMES.put("lightpink", 0xffb6c1);
        NAMES.put("lightsalmon", 0xffa07a);
        NAMES.put("lightseagreen", 0x20b2aa);
        NAMES.put("lightskyblue", 0x87cefa);
        NAMES.put("lightslategray", 0x778899);
        NAMES.put("lightslategrey", 0x778899);
        NAMES.put("lightsteelblue", 0xb0c4de);
        NAMES.put("lightyellow", 0xffffe0);
        NAMES.put("lime", 0x00ff00);
        NAMES.put("limegreen", 0x32cd32);
        NAMES.put("linen", 0xfaf0e6);
        NAMES.put("magenta", 0xff00ff);
        NAMES.put("maroon", 0x800000);
        NAMES.put("mediumaquamarine", 0x66cdaa);
        NAMES.put("mediumblue", 0x0000cd);
        NAMES.put("mediumorchid", 0xba55d3);
        NAMES.put("mediumpurple", 0x9370db);
        NAMES.put("mediumseagreen", 0x3cb371);
        NAMES.put("mediumslateblue", 0x7b68ee);
        NAMES.put("mediumspringgreen", 0x00fa9a);
        NAMES.put("mediumturquoise", 0x48d1cc);
        NAMES.put("mediumvioletred", 0xc71585);
        NAMES.put("midnightblue", 0x191970);
        NAMES.put("mintcream", 0xf5fffa);
        NAMES.put("mistyrose", 0xffe4e1);
        NAMES.put("moccasin", 0xffe4b5);
        NAMES.put("navajowhite", 0xffdead);
        NAMES.put("navy", 0x000080);
        NAMES.put("oldlace", 0xfdf5e6);
        NAMES.put("olive", 0x808000);
        NAMES.put("olivedrab", 0x6b8e23);
        NAMES.put("orange", 0xffa500);
        NAMES.put("orangered", 0xff4500);
        NAMES.put("orchid", 0xda70d6);
        NAMES.put("palegoldenrod", 0xeee8aa);
        NAMES.put("palegreen", 0x98fb98);
        NAMES.put("paleturquoise", 0xafeeee);
        NAMES.put("palevioletred", 0xdb7093);
        NAMES.put("papayawhip", 0xffefd5);
        NAMES.put("peachpuff", 0xffdab9);
        NAMES.put("peru", 0xcd853f);
        NAMES.put("pink", 0xffc0cb);
        NAMES.put("plum", 0xdda0dd);
        NAMES.put("powderblue", 0xb0e0e6);
        NAMES.put("purple", 0x800080);
        NAMES.put("rebeccapurple", 0x663399);
        NAMES.put("red", 0xff0000);
        NAMES.put("rosybrown", 0xbc8f8f);
        NAMES.put("royalblue", 0x4169e1);
        NAMES.put("saddlebrown", 0x8b4513);
        NAMES.put("salmon", 0xfa8072);
        NAMES.put("sandybrown", 0xf4a460);
        NAMES.put("seagreen", 0x2e8b57);
        NAMES.put("seashell", 0xfff5ee);
        NAMES.put("sienna", 0xa0522d);
        NAMES.put("silver", 0xc0c0c0);
        NAMES.put("skyblue", 0x87ceeb);
        NAMES.put("slateblue", 0x6a5acd);
        NAMES.put("slategray", 0x708090);
        NAMES.put("slategrey", 0x708090);
        NAMES.put("snow", 0xfffafa);
        NAMES.put("springgreen", 0x00ff7f);
        NAMES.put("steelblue", 0x4682b4);
        NAMES.put("tan", 0xd2b48c);
        NAMES.put("teal", 0x008080);
        NAMES.put("thistle", 0xd8bfd8);
        NAMES.put("tomato", 0xff6347);
        NAMES.put("turquoise", 0x40e0d0);
        NAMES.put("violet", 0xee82ee);
        NAMES.put("wheat", 0xf5deb3);
        NAMES.put("white", 0xffffff);
        NAMES.put("whitesmoke", 0xf5f5f5);
        NAMES.put("yellow", 0xffff00);
        NAMES.put("yellowgreen", 0x9acd32);
    }

    /**
     * CSSの色指定を色値(ARGB, 不透明)に変換する
     * @param color 色名 または #rrggbb (#rgb)
     * @return 色値
     * @throws IllegalArgumentException 解析できない場合
     */
    public static int parseColor(String color) throws IllegalArgumentException {
        // Null is rejected explicitly, before trim would throw a NullPointerException.
        if (color == null) {
            throw new IllegalArgumentException("color is null");
        }
        // Trimming and lower-casing make " Red " and "RED" both match "red"; Locale.US keeps the
        // lower-casing free of language-specific rules such as Turkish dotted and dotless i.
        String str = color.trim().toLowerCase(Locale.US);
        // Anything starting with # is parsed as hex and is never looked up by name.
        if (str.startsWith("#")) {
            String hex = str.substring(1);
            // Three-digit shorthand doubles each digit: "#f80" becomes "ff8800".
            if (hex.length() == 3) {
                hex = new StringBuilder()
                        .append(hex.charAt(0)).append(hex.charAt(0))
                        .append(hex.charAt(1)).append(hex.charAt(1))
                        .append(hex.charAt(2)).append(hex.charAt(2)).toString();
            }
            // Only exactly six digits are accepted after expansion, so "#ff88" or "#ff880000" fall
            // through to the exception.
            if (hex.length() == 6) {
                try {
                    // ORing 0xFF000000 sets full alpha: "ff8800" gives 0xFFFF8800. Non-hex
                    // characters such as "#zzzzzz" make parseInt throw, which is caught and leads
                    // to the throw below.
                    return 0xFF000000 | Integer.parseInt(hex, 16);
                } catch (NumberFormatException e) {
                    // 下で例外
                }
            }
            // Both bad digits and wrong lengths end here, with the original input in the message.
            throw new IllegalArgumentException("unknown color: " + color);
        }
        // Names must match exactly after trimming and lower-casing; there is no partial matching.
        Integer rgb = NAMES.get(str);
        if (rgb == null) {
            throw new IllegalArgumentException("unknown color: " + color);
        }
        // e.g. "navy" looks up 0x000080 and returns 0xFF000080.
        return 0xFF000000 | rgb;
    }

    /**
     * 暖色系か (色相が赤～黄、または赤紫～赤)
     * @param color 色値
     * @return true:暖色系 / false:寒色系・無彩色
     */
    public static boolean isWarm(int color) {
        // Only the three RGB bytes are used; alpha does not affect the result.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        // Equal channels, as in black, white or any gray, have no hue and count as not warm.
        if (max == min) {
            // 無彩色
            return false;
        }
        // delta is a float, so the divisions below are fractional rather than integer division.
        float delta = max - min;
        float hue;
        // Standard RGB-to-hue conversion in degrees: the channel holding the maximum picks the
        // 60-degree sector. On a tie, red is tested first, then green.
        if (max == r) {
            // With red as maximum, (g-b)/delta lies in [-1, 1], so % 6 leaves it unchanged. e.g.
            // pink 0xFFC0CB: delta 63, (192-203)/63 ≈ -0.175, hue ≈ -10.5, which becomes 349.5
            // below.
            hue = 60f * (((g - b) / delta) % 6f);
        } else if (max == g) {
            hue = 60f * (((b - r) / delta) + 2f);
        } else {
            hue = 60f * (((r - g) / delta) + 4f);
        }
        // Only the red-maximum branch can go negative, when g < b; the other two branches give at
        // least 60.
        if (hue < 0f) {
            hue += 360f;
        }
        // Warm means below 90 or above 300 degrees, both bounds excluded. Orange 0xFFA500 gives
        // about 38.8 and is warm; green 0x008000 gives 120 and is not.
        return (hue < 90f) || (hue > 300f);
    }

    /**
     * 暗い色か (白文字が読みやすいか)
     * @param color 色値
     * @return true:暗い色
     */
    public static boolean isDark(int color) {
        // Perceived brightness from weighted RGB using integer division, range 0 to 255, alpha
        // ignored; under 128 counts as dark. Red 0xFF0000 gives 299*255/1000 = 76 and is dark;
        // yellow 0xFFFF00 gives 225 and is not.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // YIQの輝度
        return ((r * 299) + (g * 587) + (b * 114)) / 1000 < 128;
    }

    /**
     * チームボードの背景 (上が明るいグラデーション)
     * @param color 色値
     * @return 背景Drawable
     */
    public static Drawable getTeamBoardBgDrawable(int color) {
        // The top stop is 35% toward white and the bottom 20% toward black. For navy 0x000080 this
        // gives 0xFF5959AC on top and 0xFF000066 at the bottom.
        int light = blend(color, Color.WHITE, 0.35f);
        int dark = blend(color, Color.BLACK, 0.2f);
        // Stops run top to bottom: light tint, the color itself, dark shade, spread evenly by
        // GradientDrawable.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { light, color, dark });
    }

    /**
     * チーム色の推奨色名
     * @return 色名の配列
     */
    public static String[] getRecommendColorNames() {
        // clone gives each caller its own array, so writes to it never reach
        // RECOMMEND_COLOR_NAMES.
        return RECOMMEND_COLOR_NAMES.clone();
    }

    /**
     * Linear mix per channel: ratio 0 keeps color and 1 gives to. The int cast truncates
     * fractions, e.g. 89.25 becomes 89; both inputs' alpha is dropped, and the result is always
     * opaque.
     */
    private static int blend(int color, int to, float ratio) {
        int r = (int) (((color >> 16) & 0xFF) * (1f - ratio) + ((to >> 16) & 0xFF) * ratio);
        int g = (int) (((color >> 8) & 0xFF) * (1f - ratio) + ((to >> 8) & 0xFF) * ratio);
        int b = (int) ((color & 0xFF) * (1f - ratio) + (to & 0xFF) * ratio);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
