/*
 * replaceAll compiles the regex and walks the matches with find. For each match it appends the
 * text since the previous match and then the replacement to a SpannableStringBuilder, and lastEnd
 * tracks where copying resumes. appendTail finishes by adding the text after the last match.
 */
package app.core;

import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Replaces every regex match in the source with the replacement;
// a spannable replacement is copied for each match so its spans are kept.

public class RegexSpanReplacer {
    private final CharSequence source;
    private final CharSequence replacement;
    private final Matcher matcher;
    /**
     * End of the previous match, which is where the next unreplaced segment starts.
     */
    private int lastEnd;
    private final boolean replacementSpannable;

    private RegexSpanReplacer(final CharSequence source, final Matcher matcher, final CharSequence replacement) {
        this.source = source;
        this.replacement = replacement;
        this.matcher = matcher;

        this.lastEnd = 0;
        this.replacementSpannable = (replacement instanceof Spannable);
    }

    private void appendSegment(final SpannableStringBuilder result) {
        // Example: source "a1b22c", regex "\\d+" and replacement "X" find matches at [1,2) and
        // [3,5), appending "a", "X", "b", "X"; the tail then adds "c", giving "aXbXc".
        result.append(this.source.subSequence(this.lastEnd, this.matcher.start()));
        result.append(this.replacementSpannable ? this.copySpannable(this.replacement) : this.replacement);

        this.lastEnd = this.matcher.end();
    }

    private CharSequence copySpannable(final CharSequence sequence) {
        final Parcel parcel = Parcel.obtain();

        TextUtils.writeToParcel(sequence, parcel, 0);

        // Rewinds to the start so that reading returns what was just written.
        parcel.setDataPosition(0);

        final CharSequence copy = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private CharSequence buildReplaced() {
        final SpannableStringBuilder result = new SpannableStringBuilder();

        while (this.matcher.find()) {
            this.appendSegment(result);
        }

        return this.appendTail(result);
    }

    public static CharSequence replaceAll(final CharSequence source, final String regex, final CharSequence replacement) {
        final Matcher matcher = Pattern.compile(regex).matcher(source);

        return new RegexSpanReplacer(source, matcher, replacement).buildReplaced();
    }

    /**
     * With no matches lastEnd stays 0, so the whole source is copied unchanged.
     */
    public SpannableStringBuilder appendTail(final SpannableStringBuilder builder) {
        builder.append(this.source.subSequence(this.lastEnd, this.source.length()));

        return builder;
    }
}
