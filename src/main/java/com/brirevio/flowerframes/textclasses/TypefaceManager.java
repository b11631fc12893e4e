/*
 * Loads font files from the app's assets on demand and keeps them in a memory cache, so each font
 * is parsed from disk once while it stays cached. The constructor reads each font's asset path
 * from string resources into static fields. Each public getter hands one of those paths to the
 * private getTypeface, which returns the cached Typeface or creates, caches and returns a new one.
 * Because the path fields are static, every new instance rewrites them, and all instances read the
 * paths set by the latest constructor.
 */
package com.brirevio.flowerframes.textclasses;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

import com.brirevio.flowerframes.R;

public class TypefaceManager {
    private final AssetManager mAssetManager;
    /**
     * Keyed by asset path. With LruCache's default sizing each entry counts as one, so the
     * capacity set in the constructor is a count of Typefaces, not bytes.
     */
    private final LruCache<String, Typeface> mCache;
    Context context;
    /**
     * Asset paths for the fonts, all filled by the constructor from string resources. Being
     * static, they are shared by every TypefaceManager instance.
     */
    private static String Aller_Lt = "",
            Aller_Regular = "",
            GillSans = "",
            Futura_Medium = "",
            BigCaslon = "",
            Oswald_Light = "",
            Oswald_Heavy = "",
            Oswald_Medium = "",
            Oswald_Stencil = "",
            Oswald_Regular = "",
            Ostrich_Light = "",
            Ostrich_Black = "",
            Ostrich_Regular = "",
            Apple_Braille = "",
            System_San_Francisco_Display_Regular = "",
            Caviar_Dreams = "",
            Aller_Display = "",
            Arial_Rounded_Bold = "",
            Arial_Black = "",
            Arial_Narrow = "",
            Andale_Mono = "",
            Baskerville = "",
            Chalkboard = "",
            Verdana = "",
            Keyboard = "";

    public TypefaceManager(AssetManager assetManager, Context context) {
        mAssetManager = assetManager;
        this.context = context;
        // A capacity of 25 equals the number of paths loaded below, so when every path differs,
        // all fonts can stay cached together without eviction.
        mCache = new LruCache<>(25);
        Aller_Display = context.getResources().getString(R.string.aller_display);
        Aller_Lt = context.getResources().getString(R.string.aller_lt);
        Aller_Regular = context.getResources().getString(R.string.aller_regular);
        Andale_Mono = context.getResources().getString(R.string.andale_mono);
        Apple_Braille = context.getResources().getString(R.string.apple_braille);
        Arial_Rounded_Bold = context.getResources().getString(R.string.arial_rounded_bold);
        Arial_Black = context.getResources().getString(R.string.arial_black);
        Arial_Narrow = context.getResources().getString(R.string.arial_narrow);
        Baskerville = context.getResources().getString(R.string.baskerville);
        BigCaslon = context.getResources().getString(R.string.bigcaslon);
        Caviar_Dreams = context.getResources().getString(R.string.caviar_dreams);
        Chalkboard = context.getResources().getString(R.string.chalkboard);
        Futura_Medium = context.getResources().getString(R.string.futura_medium);
        GillSans = context.getResources().getString(R.string.gillSans);
        Keyboard = context.getResources().getString(R.string.keyboard);
        Ostrich_Black = context.getResources().getString(R.string.ostrich_black);
        Ostrich_Light = context.getResources().getString(R.string.ostrich_light);
        Ostrich_Regular = context.getResources().getString(R.string.ostrich_regular);
        Oswald_Heavy = context.getResources().getString(R.string.oswald_heavy);
        Oswald_Light = context.getResources().getString(R.string.oswald_light);
        Oswald_Medium = context.getResources().getString(R.string.oswald_medium);
        Oswald_Regular = context.getResources().getString(R.string.oswald_regular);
        Oswald_Stencil = context.getResources().getString(R.string.oswald_stencil);
        System_San_Francisco_Display_Regular = context.getResources().getString(R.string.system_san_francisco_display_regular);
        Verdana = context.getResources().getString(R.string.verdana);
    }

    /**
     * Each getter passes its matching path to getTypeface. The first call for a font loads it from
     * assets, and later calls return the same object until it is evicted.
     */
    public Typeface getAller_Display() {
        return getTypeface(Aller_Display);
    }

    public Typeface getAller_Lt() {
        return getTypeface(Aller_Lt);
    }

    public Typeface getAller_Regular() {
        return getTypeface(Aller_Regular);
    }

    public Typeface getAndale_Mono() {
        return getTypeface(Andale_Mono);
    }

    public Typeface getApple_Braille() {
        return getTypeface(Apple_Braille);
    }

    public Typeface getArial_Rounded_Bold() {
        return getTypeface(Arial_Rounded_Bold);
    }

    public Typeface getArial_Black() {
        return getTypeface(Arial_Black);
    }

    public Typeface getArial_Narrow() {
        return getTypeface(Arial_Narrow);
    }

    public Typeface getBaskerville() {
        return getTypeface(Baskerville);
    }

    public Typeface getBigCaslon() {
        return getTypeface(BigCaslon);
    }

    public Typeface getCaviar_Dreams() {
        return getTypeface(Caviar_Dreams);
    }

    public Typeface getChalkboard() {
        return getTypeface(Chalkboard);
    }

    public Typeface getFutura_Medium() {
        return getTypeface(Futura_Medium);
    }

    public Typeface getGillSans() {
        return getTypeface(GillSans);
    }

    public Typeface getKeyboard() {
        return getTypeface(Keyboard);
    }

    public Typeface getOstrich_Black() {
        return getTypeface(Ostrich_Black);
    }

    public Typeface getOstrich_Light() {
        return getTypeface(Ostrich_Light);
    }

    public Typeface getOstrich_Regular() {
        return getTypeface(Ostrich_Regular);
    }

    public Typeface getOswald_Heavy() {
        return getTypeface(Oswald_Heavy);
    }

    public Typeface getOswald_Light() {
        return getTypeface(Oswald_Light);
    }

    public Typeface getOswald_Medium() {
        return getTypeface(Oswald_Medium);
    }

    public Typeface getOswald_Regular() {
        return getTypeface(Oswald_Regular);
    }

    public Typeface getOswald_Stencil() {
        return getTypeface(Oswald_Stencil);
    }

    public Typeface getSystem_San_Francisco_Display_Regular() {
        return getTypeface(System_San_Francisco_Display_Regular);
    }

    public Typeface getVerdana() {
        return getTypeface(Verdana);
    }

    private Typeface getTypeface(String name) {
        // A null from get means this path has not been cached yet or was evicted as least recently
        // used.
        Typeface typeface = mCache.get(name);

        if (typeface == null) {
            // Reads and parses the font file at this asset path; this is the slow step the cache
            // avoids on repeat calls.
            typeface = Typeface.createFromAsset(mAssetManager, name);
            // get and put are separate calls, so two threads missing on the same path at once may
            // each create a Typeface; the later put replaces the earlier entry.
            mCache.put(name, typeface);
        }

        return typeface;
    }

}
