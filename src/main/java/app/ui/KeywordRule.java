/*
 * One rule of NoticeTitleExtractor's keyword scan (built by EventKeywordsProvider): a tag, the
 * score of a hit, the keywords, how far the scan may widen a hit into a phrase, and whether it
 * scans forward from the keyword instead of back from its end.
 */
package app.ui;

import java.util.List;

public final class KeywordRule {
    public final String tag;
    public final int score;
    public final List keywords;
    public final int maxWidth;
    public final boolean reverse;

    public KeywordRule(String tag, int score, List keywords, int maxWidth, boolean reverse) {
        this.tag = tag;
        this.score = score;
        this.keywords = keywords;
        this.maxWidth = maxWidth;
        this.reverse = reverse;
    }
}
