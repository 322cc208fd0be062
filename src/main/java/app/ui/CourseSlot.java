/*
 * One keyword hit of NoticeTitleExtractor: the phrase, its rule's score, the keyword's length and
 * the position just after the keyword. Hits are ordered by sortKey (the score), then by
 * keywordLength, then by keywordEnd, each highest first (RecordComparator 2 inside two
 * CompositeComparators).
 */
package app.ui;

public final class CourseSlot {
    public final String text;
    public final int score;
    public final int keywordLength;
    public final int keywordEnd;
    public final Long sortKey;

    public CourseSlot(String text, int score, int keywordLength, int keywordEnd) {
        this.text = text;
        this.score = score;
        this.keywordLength = keywordLength;
        this.keywordEnd = keywordEnd;
        this.sortKey = Long.valueOf(score);
    }
}
