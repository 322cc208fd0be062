/*
 * One keyword hit of NoticeTitleExtractor: the phrase, its rule's score, the keyword length (c)
 * and the position just after the keyword (d). Hits are ordered by sortKey (the score), then by
 * c, then by d, each highest first (RecordComparator 2 inside two CompositeComparators).
 */
package app.ui;

public final class CourseSlot {
    public final String text;
    public final int score;
    public final int c;
    public final int d;
    public final Long sortKey;

    public CourseSlot(String text, int score, int c, int d) {
        this.text = text;
        this.score = score;
        this.c = c;
        this.d = d;
        this.sortKey = Long.valueOf(score);
    }
}
