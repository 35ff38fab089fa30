/*
 * Builds press-state and check-state drawables and color lists, and recolors a TextInputLayout and
 * its edit text through reflection. It also maps a single letter to a color resource, and resolves
 * per-id background colors. Book and site colors come from stored config as hex strings without a
 * leading '#'. They are parsed with Color.parseColor and cached by id in KnowledgeApp's app-wide
 * color map. getColor checks that map before loading from storage, while the two tint methods only
 * read the map. A missing light color is derived as the base color at one tenth of its alpha.
 */
package com.solvoto.devel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.site.SiteDataManger;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.site.SiteSummaryHashModel;
import com.solvoto.devel.model.site.SiteSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

public class ColorHelper {

    private static final String LOG_TAG = ColorHelper.class.getName();

    @SuppressWarnings("deprecation")
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor) {
        // From Lollipop on, pressedColor becomes the ripple color and a rounded mask bounds where
        // the ripple is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(pressedColor), null, getRippleMask(normalColor));
        } else {
            // On older platforms a state-list drawable is returned instead, and normalColor is not
            // passed on along this path.
            return getStateListDrawable(android.R.color.transparent, pressedColor);
        }
    }

    /**
     * Sets the hint colors, the edit text's background tint and its cursor color to one color. All
     * steps share one try block, so if a hint field lookup fails the tint and cursor steps are
     * skipped and the exception is printed.
     */
    public static void setInputTextLayoutColor(TextInputLayout til, AppCompatEditText editText, @ColorInt int color) {
        try {
            // hint colors are only reachable through the layout's private fields
            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);
            // Each hint field gets a one-entry ColorStateList holding only color.
            fDefaultTextColor.set(til, new ColorStateList(new int[][]{{0}}, new int[]{color}));

            Field fFocusedTextColor = TextInputLayout.class.getDeclaredField("mFocusedTextColor");
            fFocusedTextColor.setAccessible(true);
            fFocusedTextColor.set(til, new ColorStateList(new int[][]{{0}}, new int[]{color}));

            ColorStateList colorStateList = ColorStateList.valueOf(color);
            // The background is tinted through the AppCompat support tint API on the edit text.
            editText.setSupportBackgroundTintList(colorStateList);

            setCursorDrawableColor(editText, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cursor drawable resource id from TextView, loads that drawable and tints it with
     * SRC_IN. SRC_IN paints color wherever the drawable has alpha, keeping its shape. The tinted
     * drawable is then written into the cursor array of the Editor, or of the TextView itself
     * before Jelly Bean. Any failure leaves the cursor as it was.
     */
    private static void setCursorDrawableColor(AppCompatEditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Drawable cursorDrawable = getDrawable(editText.getContext(), mCursorDrawableRes);
            // Nothing is written back when the cursor drawable cannot be loaded.
            if (cursorDrawable != null) {
                cursorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Object editor;
                Class<?> editorClass;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // before JB the cursor drawable lives on the TextView itself
                    editor = editText;
                    editorClass = TextView.class;
                } else {
                    Field fEditor = TextView.class.getDeclaredField("mEditor");
                    fEditor.setAccessible(true);
                    editor = fEditor.get(editText);
                    editorClass = editor.getClass();
                }
                Field fCursorDrawable = editorClass.getDeclaredField("mCursorDrawable");
                fCursorDrawable.setAccessible(true);
                // The same tinted drawable fills both entries of the two-element cursor drawable
                // array.
                fCursorDrawable.set(editor, new Drawable[]{cursorDrawable, cursorDrawable});
            }
        } catch (Exception ignored) {
            // ignored
        }
    }

    /**
     * The eight values are an x and y radius for each of the four corners, so every corner gets
     * the same 3px rounding.
     */
    private static Drawable getRippleMask(int color) {
        float[] outerRadii = new float[8];
        // 3px corner radius for the bounded ripple mask
        Arrays.fill(outerRadii, 3);

        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Entries are matched in the order they are added and the first match wins. The empty spec
     * matches any state, so it must stay last or it would hide the pressed, focused, activated and
     * selected entries.
     */
    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    /**
     * The first spec, -state_checked, matches unchecked views and maps to normalColor; checked
     * views get pressedColor.
     */
    public static ColorStateList getColorStateList(int normalColor, int pressedColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}},
                new int[]{normalColor, pressedColor}
        );
    }

    /**
     * Upper-cases the whole string with the root locale, so only one-letter strings match. For
     * example, "b" gives material_b's color, while "Bob" or "" fall to the default. A null
     * itemName throws.
     */
    public static int getColorResForLetter(Context context, String itemName){
        switch(itemName.toUpperCase(Locale.ROOT)){
            case "A":
                return ContextCompat.getColor(context, R.color.material_a);
            case "B":
                return ContextCompat.getColor(context, R.color.material_b);
            case "C":
                return ContextCompat.getColor(context, R.color.material_c);
            case "D":
                return ContextCompat.getColor(context, R.color.material_d);
            case "E":
                return ContextCompat.getColor(context, R.color.material_e);
            case "F":
                return ContextCompat.getColor(context, R.color.material_f);
            case "G":
                return ContextCompat.getColor(context, R.color.material_g);
            case "H":
                return ContextCompat.getColor(context, R.color.material_h);
            case "I":
                return ContextCompat.getColor(context, R.color.material_i);
            case "J":
                return ContextCompat.getColor(context, R.color.material_j);
            case "K":
                return ContextCompat.getColor(context, R.color.material_k);
            case "L":
                return ContextCompat.getColor(context, R.color.material_l);
            case "M":
                return ContextCompat.getColor(context, R.color.material_m);
            case "N":
                return ContextCompat.getColor(context, R.color.material_n);
            case "O":
                return ContextCompat.getColor(context, R.color.material_o);
            case "P":
                return ContextCompat.getColor(context, R.color.material_p);
            case "Q":
                return ContextCompat.getColor(context, R.color.material_q);
            case "R":
                return ContextCompat.getColor(context, R.color.material_r);
            case "S":
                return ContextCompat.getColor(context, R.color.material_s);
            case "T":
                return ContextCompat.getColor(context, R.color.material_t);
            case "U":
                return ContextCompat.getColor(context, R.color.material_u);
            case "V":
                return ContextCompat.getColor(context, R.color.material_v);
            case "W":
                return ContextCompat.getColor(context, R.color.material_w);
            case "X":
                return ContextCompat.getColor(context, R.color.material_x);
            case "Y":
                return ContextCompat.getColor(context, R.color.material_y);
            case "Z":
                return ContextCompat.getColor(context, R.color.material_z);
            default:
                // As a color int, -1 is 0xFFFFFFFF, opaque white.
                return -1;
        }
    }

    /**
     * Below Lollipop, Resources.getDrawable(int) is used because Context.getDrawable(int) only
     * exists from API 21.
     */
    private static Drawable getDrawable(Context context, int id) {
        Drawable drawable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(id);
        } else {
            drawable = context.getDrawable(id);
        }
        return drawable;
    }

    /**
     * Returns the cached color for id when there is one. Otherwise, for BOOK it loads the book
     * config with that id; for any other type it loads the current site's summary, and id serves
     * only as the cache key. When a config is found, the color is cached through addColor and a
     * freshly built copy is returned. When nothing is stored, colorPrimary is returned with no
     * light color, and that result is not cached.
     */
    public static RetrieveColor getColor(Context context, int id, RetrieveColor.RetrieveColorType type){
        RetrieveColor color = KnowledgeApp.getInstance().
                getColorMap().get(id);

        if(color != null){
            return color;
        }
        else{
            if(RetrieveColor.RetrieveColorType.BOOK == type) {
                BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
                BookConfigHashModel bookConfigHashModel = bookAllModelDataManager.selectBookConfigById(id);
                if (bookConfigHashModel != null && bookConfigHashModel.getData() != null) {
                    BookConfigModel bookConfigModel = bookConfigHashModel.getData();
                    // addColor parses the same hex string first, so a malformed or null value
                    // throws there before anything is cached.
                    addColor(id, bookConfigModel.getBackgroundColor(), bookConfigModel.getLightBackgroundColor(), RetrieveColor.RetrieveColorType.BOOK);
                    color = new RetrieveColor();
                    // Hex is stored without '#': for example, "3F51B5" becomes 0xFF3F51B5.
                    color.setBackgroundColor(Color.parseColor("#" + bookConfigModel.getBackgroundColor()));
                    // An empty light color falls back to the base color at one tenth alpha,
                    // matching what addColor caches.
                    color.setLightBackgroundColor(TextUtils.isEmpty(bookConfigModel.getLightBackgroundColor())
                            ? lighter(Color.parseColor("#" + bookConfigModel.getBackgroundColor()), 0.1f)
                            : Color.parseColor("#" + bookConfigModel.getLightBackgroundColor()));
                    color.setType(type);
                    return color;
                }
            }
            else{
                SiteDataManger dataManger = new SiteDataManger(context);
                // The site is picked by KnowledgeApp's current site id, not by id.
                SiteSummaryHashModel siteSummaryHashModel = dataManger.selectBySiteId(KnowledgeApp.getInstance().getSiteId());
                if(siteSummaryHashModel != null && siteSummaryHashModel.getData() != null){
                    SiteSummaryModel siteSummaryModel = siteSummaryHashModel.getData();
                    // Sites have no stored light color, so passing null makes addColor derive one.
                    addColor(id, siteSummaryModel.getBackgroundColor(), null, RetrieveColor.RetrieveColorType.SITE);
                    color = new RetrieveColor();
                    color.setBackgroundColor(Color.parseColor("#" + siteSummaryModel.getBackgroundColor()));
                    color.setLightBackgroundColor(lighter(Color.parseColor("#" + siteSummaryModel.getBackgroundColor()), 0.1f));
                    color.setType(type);
                    return color;
                }
            }

            color = new RetrieveColor();
            // The fallback sets only the background, leaving the light color at its RetrieveColor
            // default.
            color.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            color.setType(type);
            return color;
        }
    }

    /**
     * Parses colorStr, and colorLightStr when it is not empty, then stores the result under id,
     * replacing any earlier entry. Book and site colors share this one map, so equal ids overwrite
     * each other.
     */
    public static void addColor(int id, String colorStr, String colorLightStr, RetrieveColor.RetrieveColorType type){
        RetrieveColor color = new RetrieveColor();
        color.setBackgroundColor(Color.parseColor("#" + colorStr));

        if(!TextUtils.isEmpty(colorLightStr)){
            color.setLightBackgroundColor(Color.parseColor("#" + colorLightStr));
        }
        else{
            // fall back to a translucent version of the background color
            color.setLightBackgroundColor(lighter(Color.parseColor("#" + colorStr), 0.1f));
        }
        color.setType(type);
        KnowledgeApp.getInstance().getColorMap().put(id, color);
    }


    /**
     * Returns the cached background for bookId with red, green and blue scaled to 80% and alpha
     * kept. For example, 0xFF3F51B5 gives red 63*0.8=50, green 81*0.8=64 and blue 181*0.8=144. An
     * uncached id gets plain colorPrimary, since this method never fills the cache.
     */
    public static int applyDarkTint(Context mContext, int bookId){

        RetrieveColor color = KnowledgeApp.getInstance().
                getColorMap().get(bookId);

        if(color != null){
            return darker(color.getBackgroundColor(), 0.8f);
        }
        else{
            return ContextCompat.getColor(mContext, R.color.colorPrimary);
        }
    }

    /**
     * Returns the cached background at half its alpha with the color channels unchanged. For
     * example, an opaque color gets alpha 127, since 255*0.5=127.5 is truncated.
     */
    public static int applyLightTint(Context mContext, int bookId){

        RetrieveColor color = KnowledgeApp.getInstance().
                getColorMap().get(bookId);

        if(color != null){
            return lighter(color.getBackgroundColor(), 0.5f);
        }
        else{
            return ContextCompat.getColor(mContext, R.color.colorPrimary);
        }
    }

    /**
     * Math.max clamps only at 0, so factor has to stay between 0 and 1 to keep every channel
     * within 0..255.
     */
    private static int darker (@ColorInt int color, float factor) {
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }

    /**
     * Only alpha changes: it is multiplied by fraction and truncated, so 0.1 on an opaque color
     * gives alpha 25 (255*0.1=25.5).
     */
    private static int lighter(int color, float fraction) {
        int alpha = (int)(Color.alpha(color) * fraction);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
}
