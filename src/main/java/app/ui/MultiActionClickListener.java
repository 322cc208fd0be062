/*
 * One click listener class with two jobs, chosen by an int variant. Variants 0 and 1 do
 * tap-to-select of a cell range in a timetable. Three shared Ref boxes hold a pending toggle and
 * the start and end indices, and each tap updates them and asks the timetable to highlight the
 * range. Any other variant removes a stored entry by key, rebuilds the timetable's slots from its
 * course table, redraws it and posts a reopen action for the tapped slot. The fields are typed
 * Object and cast back in each branch, so each constructor only works with the branches that read
 * its fields.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class MultiActionClickListener implements View.OnClickListener {
	public final int variant;
	public final Object anchor;
	public final Serializable payload;
	public final TimetableView timetable;
	public final int index;
	public final Object target;
	public final Object extra;

	/**
	 * Always sets variant 2, which falls into the default branch: remove the entry, then reopen
	 * the slot.
	 */
	public MultiActionClickListener(TextView anchor, String payload, TimetableView timetable, int index, EventSlot target, CourseCell extra) {
		this.variant = 2;
		this.anchor = anchor;
		this.payload = payload;
		this.timetable = timetable;
		this.index = index;
		this.target = target;
		this.extra = extra;
	}

	/**
	 * Callers pass 0 or 1 here. The default branch would cast these same fields to TextView,
	 * String, EventSlot and CourseCell.
	 */
	public MultiActionClickListener(Ref.IntRef toggle, Ref.IntRef start, int index, Ref.IntRef end, TimetableView timetable, ArrayList cells, int variant) {
		this.variant = variant;
		this.anchor = toggle;
		this.payload = start;
		this.index = index;
		this.target = end;
		this.timetable = timetable;
		this.extra = cells;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View it) {
		switch (this.variant) {
			case 0: {
				Ref.IntRef toggle = (Ref.IntRef) this.anchor;
				Ref.IntRef start = (Ref.IntRef) this.payload;
				Ref.IntRef end = (Ref.IntRef) this.target;
				ArrayList cells = (ArrayList) this.extra;
				int state = toggle.element;
				int tapped = this.index;
				// The first tap anchors the range, the second one closes it.
				if (state == 0) {
					start.element = tapped;
					end.element = tapped;
					toggle.element = 1;
				} else {
					int startIndex = start.element;
					// Tapping before the anchor swaps the ends, so start never exceeds end.
					// Example: anchor 5, then a tap on 2 gives start 2 and end 5; a tap on 7
					// instead gives start 5 and end 7.
					if (tapped < startIndex) {
						end.element = startIndex;
						start.element = tapped;
					} else {
						end.element = tapped;
					}
					// Resetting the toggle means the next tap anchors a new range.
					toggle.element = 0;
				}
				// This runs on every tap. After the first tap, start equals end, so a single cell
				// is passed.
				this.timetable.selectRange(cells, start.element, end.element);
				return;
			}
			case 1: {
				Ref.IntRef toggle = (Ref.IntRef) this.anchor;
				Ref.IntRef start = (Ref.IntRef) this.payload;
				Ref.IntRef end = (Ref.IntRef) this.target;
				ArrayList cells = (ArrayList) this.extra;
				int state = toggle.element;
				int tapped = this.index;
				if (state == 0) {
					start.element = tapped;
					end.element = tapped;
					toggle.element = 1;
				} else {
					int startIndex = start.element;
					if (tapped < startIndex) {
						end.element = startIndex;
						start.element = tapped;
					} else {
						end.element = tapped;
					}
					toggle.element = 0;
				}
				this.timetable.selectRange(cells, start.element, end.element);
				return;
			}
			default: {
				View textView = (TextView) this.anchor;
				String key = (String) this.payload;
				EventSlot slot = (EventSlot) this.target;
				CourseCell cell = (CourseCell) this.extra;
				Context context = textView.getContext();
				LinkedHashMap map = CampusHelper.loadCourseRoomFixes(context);
				// The map is saved only when the key was present, so nothing is written when
				// nothing changed.
				if (map.remove(key) != null) {
					CampusHelper.saveCourseRoomFixes(context, map);
				}
				TimetableView timetable = this.timetable;
				CourseTable courseTable = timetable.courseTable;
				// Without a course table the slot list is left as it is, and only the redraw
				// happens.
				if (courseTable != null) {
					timetable.slots = timetable.arrangeSlots(timetable.buildSlots(courseTable));
				}
				timetable.redraw();
				// The reopen action gets the same index, slot and cell, after the slots have been
				// rebuilt and the redraw requested.
				timetable.postAction(new SlotReopenAction(timetable, this.index, slot, cell));
				return;
			}
		}
	}
}
