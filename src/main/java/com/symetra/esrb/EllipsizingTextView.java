/*
 * A TextView subclass that does its own truncation. setText stores the full text, and changes to
 * maxLines, size or padding mark it stale; the next onDraw rebuilds the shown text in resetText
 * before drawing. resetText lays the text out in a StaticLayout matching the view's width, padding
 * and line spacing, cuts it to the allowed line count, and then trims it back at spaces until it
 * fits with ELLIPSIS appended. The programmaticChange flag stops that internal setText from
 * overwriting the stored full text, and listeners are notified only when the ellipsized state
 * flips.
 */
package com.symetra.esrb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A TextView that truncates its content if it is longer than the allowed space.
 * The text is cut to the lines that fit its laid out dimensions; multiline text
 * is shortened at whitespace.
 */
public class EllipsizingTextView extends TextView {
  private static final Spanned ELLIPSIS = new SpannedString("");

  public interface EllipsizeListener {
    void ellipsizeStateChanged(boolean ellipsized);
  }

  private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
  private boolean isEllipsized;
  private boolean isStale;
  private boolean programmaticChange;
  private Spanned fullText;
  private int maxLines;
  /**
   * These mirror the values given to super.setLineSpacing, so the working layouts measure lines
   * the same way the real one does.
   */
  private float lineSpacingMultiplier = 1.0f;
  private float lineAdditionalVerticalPadding = 0.0f;

  public EllipsizingTextView(final Context context) {
    this(context, null);
  }

  public EllipsizingTextView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EllipsizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    // ellipsizing is done by this class, not by the TextView
    super.setEllipsize(null);

    final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.maxLines });
    // Without a maxLines attribute, the default Integer.MAX_VALUE switches to fitting as many
    // whole lines as the height allows.
    setMaxLines(a.getInt(0, Integer.MAX_VALUE));
    a.recycle();
  }

  public void addEllipsizeListener(final EllipsizeListener listener) {
    ellipsizeListeners.add(Objects.requireNonNull(listener));
  }

  public void removeEllipsizeListener(final EllipsizeListener listener) {
    ellipsizeListeners.remove(listener);
  }

  public boolean isEllipsized() {
    return isEllipsized;
  }

  @Override
  public void setMaxLines(final int maxLines) {
    super.setMaxLines(maxLines);
    this.maxLines = maxLines;
    isStale = true;
  }

  @Override
  public int getMaxLines() {
    return maxLines;
  }

  /**
   * Integer.MAX_VALUE means there is no explicit limit, so the line count comes from the view's
   * height instead.
   */
  public boolean ellipsizingLastFullyVisibleLine() {
    return maxLines == Integer.MAX_VALUE;
  }

  @Override
  public void setEllipsize(final TextUtils.TruncateAt where) {
    // Ellipsize settings are not respected
  }

  @Override
  public void setLineSpacing(float add, float mult) {
    this.lineAdditionalVerticalPadding = add;
    this.lineSpacingMultiplier = mult;
    super.setLineSpacing(add, mult);
  }

  @Override
  public void setText(final CharSequence text, final BufferType type) {
    // Do not reset the working text, it is an intermediate transformation result.
    if (!programmaticChange) {
      fullText = text instanceof Spanned ? (Spanned) text : new SpannedString(text == null ? "" : text);
      isStale = true;
    }
    super.setText(text, type);
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (ellipsizingLastFullyVisibleLine()) {
      isStale = true;
    }
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    super.setPadding(left, top, right, bottom);
    if (ellipsizingLastFullyVisibleLine()) {
      isStale = true;
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    // Recompute the shown text only when it has gone stale
    if (isStale) {
      resetText();
    }
    super.onDraw(canvas);
  }

  private void resetText() {
    Spanned fullText = this.fullText;
    if (fullText == null) {
      return;
    }
    final Layout layout = createWorkingLayout(fullText);
    final int linesCount = getLinesCount();
    boolean changed;
    // See if it fits without truncating
    if (layout.getLineCount() <= linesCount) {
      changed = false;
    } else {
      changed = true;
      // Gradually shorten the text
      Spanned shorterText = (Spanned) fullText.subSequence(0, layout.getLineEnd(linesCount - 1));
      while (true) {
        final Spanned ellipsizedText = (Spanned) TextUtils.concat(shorterText, ELLIPSIS);
        if (createWorkingLayout(ellipsizedText).getLineCount() <= linesCount) {
          break;
        }
        final int lastSpace = shorterText.toString().lastIndexOf(' ');
        // With no space left the loop stops, and the remaining text is used even if it still
        // overflows.
        if (lastSpace == -1) {
          break;
        }
        shorterText = (Spanned) shorterText.subSequence(0, lastSpace);
      }
      fullText = (Spanned) TextUtils.concat(shorterText, ELLIPSIS);
    }
    // Comparing first skips a setText, and the relayout it causes, when the shown text has not
    // changed.
    if (!fullText.equals(getText())) {
      programmaticChange = true;
      try {
        setText(fullText);
      } finally {
        programmaticChange = false;
      }
    }
    isStale = false;
    if (changed != isEllipsized) {
      isEllipsized = changed;
      for (final EllipsizeListener listener : ellipsizeListeners) {
        listener.ellipsizeStateChanged(changed);
      }
    }
  }

  private int getLinesCount() {
    if (ellipsizingLastFullyVisibleLine()) {
      final int fullyVisibleLinesCount = getFullyVisibleLinesCount();
      return fullyVisibleLinesCount == -1 ? 1 : fullyVisibleLinesCount;
    } else {
      return maxLines;
    }
  }
  /**
   * Get how many lines of text we can display so their full height is visible.
   */
  private int getFullyVisibleLinesCount() {
    final Layout layout = createWorkingLayout(new SpannedString(""));
    return (getHeight() - getPaddingTop() - getPaddingBottom()) / layout.getLineBottom(0);
  }

  private Layout createWorkingLayout(final Spanned workingText) {
    return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false /* includePad */);
  }
}
