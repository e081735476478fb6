package net.evvotec.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;

import java.util.HashMap;

/**
 * Binding adapters used by the data-binding layouts.
 */
public class BindingAdapters {
	private static final String TAG = "BindingAdapters";

	/**
	 * Typefaces already read from the assets, by asset path.
	 */
	private static final HashMap<String, Typeface> fontCache = new HashMap<>();

	/**
	 * Sets the font read from the asset at fontName (the values of R.string.sukhumvit_text,
	 * sukhumvit_medium and sukhumvit_bold, e.g. "fonts/sukhumvitset-text-webfont.ttf"). A font that
	 * can't be read leaves the view's font as it is.
	 */
	@BindingAdapter("font")
	public static void setFont(TextView v, String fontName) {
		if (v == null || TextUtils.isEmpty(fontName)) {
			return;
		}
		Typeface typeface;
		synchronized (fontCache) {
			typeface = fontCache.get(fontName);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(v.getContext().getApplicationContext().getAssets(), fontName);
					fontCache.put(fontName, typeface);
				} catch (RuntimeException e) {
					Log.w(TAG, "setFont: no font asset " + fontName);
					return;
				}
			}
		}
		v.setTypeface(typeface);
	}

	/**
	 * Loads the image at url into the view. The placeholder shows while it loads, and stays when the
	 * url is empty or the load fails.
	 */
	@BindingAdapter({"imageUrl", "placeholder"})
	public static void loadImage(ImageView v, String url, Drawable placeholder) {
		if (v == null) {
			return;
		}
		Glide.with(v)
				.load(TextUtils.isEmpty(url) ? null : url)
				.placeholder(placeholder)
				.error(placeholder)
				.fallback(placeholder)
				.into(v);
	}
}
