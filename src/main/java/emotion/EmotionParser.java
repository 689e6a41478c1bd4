/*
 * Turns text holding bracketed tokens such as "[约吗]" into a spannable in which each known token is
 * drawn as an image of the fixed width and height passed to init. init must be called first, since
 * getInstance otherwise returns null. A local resource id gets its span at once. A network url
 * gets a default placeholder span and a Glide request; ImageSpanTarget later swaps the bitmap into
 * the TextView's text, or the listener substitutes it directly on a memory-cache hit. Tokens
 * missing from EmotionManager's map stay plain text.
 */
package emotion;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.dorrono.libs.log.MagicLog;

import valderex.libs.dorrono.com.commentbarlib.R;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {
	public static final String TAG = "EmotionParse";

	private static EmotionParser instance;
	private final Pattern pattern;
	private final int width;
	private final int height;

	/**
	 * The first call fixes the image size; later calls are ignored.
	 */
	public static void init(int width, int height) {
		if (instance == null) {
			instance = new EmotionParser(width, height);
		}
	}

	private EmotionParser(int width, int height) {
		pattern = compilePattern();
		this.width = width;
		this.height = height;
	}

	public static EmotionParser getInstance() {
		return instance;
	}

	private static Pattern compilePattern() {
		// Matches "[" followed by any run without brackets, then "]", so in "[a[b]" only "[b]"
		// matches.
		return Pattern.compile("\\[[^\\[\\]]*\\]", Pattern.CASE_INSENSITIVE);
	}

	public CharSequence parse(final TextView view, final String source) {
		if (TextUtils.isEmpty(source)) {
			return source;
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder(source);
		Matcher matcher = pattern.matcher(source);
        int start;
        int end;
		while (matcher.find()) {
			String key = matcher.group();
			// Strips the brackets: "[不约]" becomes the key "不约", and "[]" becomes an empty key.
			key = key.substring(1, key.length() - 1);
			if (EmotionManager.getInstance().getEmotionMap() == null
                    || !EmotionManager.getInstance().getEmotionMap().containsKey(key)) {
				MagicLog.debug(TAG, "not need handler" + key);
				continue;
			}

			// Returns the original string, dropping spans already set for earlier tokens.
			if (view.getContext() == null) {
				return source;
			}

			String url = EmotionManager.getInstance().getEmotionMap().get(key);
			if (TextUtils.isDigitsOnly(url)) {
				MagicLog.debug(TAG, "isDigitsOnly" + url);
				/*本地表情*/
				Drawable drawable = view.getContext().getResources().getDrawable(Integer.parseInt(url));
				if (drawable != null) {
					// Every image is forced to width by height, whatever the drawable's own size.
					drawable.setBounds(0, 0, width, height);
					ImageSpan span = new ImageSpan(drawable);
					start = matcher.start();
					end = matcher.end();
					spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				Drawable drawable = view.getContext().getResources().
						getDrawable(R.mipmap.comment_emotion_defaulth);
                ImageSpan initialSpan;
				if (drawable != null) {
					drawable.setBounds(0, 0, width, height);
					initialSpan = new ImageSpan(drawable);
				} else {
					// A missing placeholder abandons the whole parse and returns plain text.
					return source;
				}

				// The anonymous listener can only capture effectively final locals, so the span it
				// may replace is held in this reference.
				final AtomicReference<ImageSpan> spanRef = new AtomicReference<>(initialSpan);
				Glide.with(view.getContext())
						.load(url)
						.asBitmap()
						.listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e, String model, Target<Bitmap>
									target, boolean isFirstResource) {
								// Returning false lets Glide go on to notify the target as usual.
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
											 boolean isFromMemoryCache, boolean isFirstResource) {
								MagicLog.debug(TAG, "Glide isFromMemoryCache=" + isFromMemoryCache);
								if (view.getContext() == null) {
									Glide.clear(target);
                                    return true;
								}
								// On a memory-cache hit a bitmap span replaces the placeholder in
								// spanRef, and returning true keeps Glide from also calling
								// ImageSpanTarget. Other results return false, so the target does
								// the swap later.
								if (isFromMemoryCache) {
									BitmapDrawable drawable = new BitmapDrawable(resource);
									drawable.setBounds(0, 0, width, height);
									spanRef.set(new ImageSpan(drawable));
									return true;
								}
                                return false;
                            }
						}).into(new ImageSpanTarget(view, initialSpan, width, height));
				MagicLog.debug(TAG, "Glide called");
				start = matcher.start();
				end = matcher.end();
				// Inserts whichever span spanRef holds at this moment.
				spannable.setSpan(spanRef.get(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// The caller must set this result on the same view, because ImageSpanTarget finds the
		// placeholder by reading view.getText().
		return spannable;
	}
}
