package app.text;

import android.text.PrecomputedText;
import android.text.TextPaint;

/** Creates a new builder for Params. */
public final class TextParamsFactory {
  /** Creates a new builder for Params. */
  public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
    // The paint goes straight to the builder without being checked here, and each call returns a
    // new builder.
    return new PrecomputedText.Params.Builder(paint);
  }

}
