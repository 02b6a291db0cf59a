/*
 * Shows a ViewFlipper of pages that the user steps through with Next and Previous image buttons or
 * by horizontal flings. A shared counter tracks the current page from 1 to 5. Each forward move
 * runs the forward animations, calls showNext and increments the counter, and each backward move
 * does the reverse with showPrevious and a decrement. Touch events reach the fling handler through
 * onTouchEvent and a GestureDetector.
 */
package com.gardevel.safekidschat;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class Silder_image extends Activity {
	ViewFlipper page;
	ImageView Next, Previous;
	/**
	 * Page position, starting at 1 for the first child. Forward moves stop at 5 and backward moves
	 * stop at 1, and a value of 0 blocks both directions.
	 */
	int counter = 1;
	Animation animFlipInForeward;
	Animation animFlipOutForeward;
	Animation animFlipInBackward;
	Animation animFlipOutBackward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filper_layout);
		Previous = (ImageView) findViewById(R.id.preview);
		Next = (ImageView) findViewById(R.id.next);
		page = (ViewFlipper) findViewById(R.id.flipper);
		animFlipInForeward = AnimationUtils.loadAnimation(this,
				R.anim.flipin);
		animFlipOutForeward = AnimationUtils.loadAnimation(this,
				R.anim.flipout);
		animFlipInBackward = AnimationUtils.loadAnimation(this,
				R.anim.flipin_reverse);
		animFlipOutBackward = AnimationUtils.loadAnimation(this,
				R.anim.flipout_reverse);
		Previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no backward move from page 1, so showPrevious never wraps round from
				// here to the last child.
				if (counter == 0 || counter == 1) {
				} else if (counter == 2) {
					SwipeRight();
					counter--;
				} else if (counter == 3) {
					SwipeRight();
					counter--;

				} else if (counter == 4) {
					SwipeRight();
					counter--;
				} else if (counter == 5) {
					SwipeRight();
					counter--;
				}
			}
		});
		Next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forward moves are allowed only from 1 to 4. At 5 no branch matches, so the
				// flipper does not wrap round to the first child.
				if (counter == 0) {
				} else if (counter == 1) {
					SwipeLeft();
					counter++;
				} else if (counter == 2) {
					SwipeLeft();
					counter++;

				} else if (counter == 3) {
					SwipeLeft();
					counter++;
				} else if (counter == 4) 
				{
					SwipeLeft();
					counter++;
				}
			}
		});
	}

	/**
	 * @purpose: Animation for flipper backward and forward
	 * @return void
	 */

	private void SwipeRight() {
		page.setInAnimation(animFlipInBackward);
		page.setOutAnimation(animFlipOutBackward);
		page.showPrevious();
	}

	private void SwipeLeft() {
		page.setInAnimation(animFlipInForeward);
		page.setOutAnimation(animFlipOutForeward);
		page.showNext();
	}

	// //@purpose : Touch Listener For View Flipper

	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {
			// A fling counts only when its horizontal travel exceeds 50 pixels. A move from x=300
			// to x=220 gives 80, a leftward swipe that goes forward, while a move from 300 to 270
			// gives 30 and does nothing.
			final int SWIPE_MIN_DISTANCE = 50;

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				if (counter == 0) {
				} else if (counter == 1) {
					SwipeLeft();
					counter++;
				} else if (counter == 2) {
					SwipeLeft();
					counter++;
				} else if (counter == 3) {
					SwipeLeft();
					counter++;
				} else if (counter == 4) {
					SwipeLeft();
					counter++;
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				if (counter == 0) {
				} else if (counter == 1) {
				} else if (counter == 2) {
					SwipeRight();
					counter--;
				} else if (counter == 3) {
					SwipeRight();
					counter--;
				} else if (counter == 4) {
					SwipeRight();
					counter--;
				} else if (counter == 5) {
					SwipeRight();
					counter--;
				}
			}
			// Returning true marks every fling as handled, including flings too short to move a
			// page.
			return true;
		}
	};
	GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	// //@purpose : End Touch Listener For View Flipper

}
