// Stand-in for com.thebnich.floatinghintedittext.FloatingHintEditText: an EditText whose hint,
// once there is text, is drawn small above the text instead of vanishing. Room for it is added
// to the top padding.
package com.thebnich.floatinghintedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingHintEditText extends EditText {

	private final Paint floatingHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatingHintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		floatingHintPaint.setTextSize(getTextSize() * 0.7f);
		setPadding(getPaddingLeft(), getPaddingTop() + (int) floatingHintPaint.getFontSpacing(),
				getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getText().length() == 0 || getHint() == null) return;
		floatingHintPaint.setColor(getCurrentHintTextColor());
		canvas.drawText(getHint().toString(), getScrollX() + getCompoundPaddingLeft(),
				getScrollY() + getPaddingTop() - floatingHintPaint.descent(), floatingHintPaint);
	}
}
