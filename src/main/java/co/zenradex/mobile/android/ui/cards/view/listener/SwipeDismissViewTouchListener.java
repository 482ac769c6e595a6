package co.zenradex.mobile.android.ui.cards.view.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.ui.cards.view.CardView;

/**
 * Swipe-to-dismiss touch listener for a {@link CardView}.
 */
public class SwipeDismissViewTouchListener implements View.OnTouchListener {
  // Cached ViewConfiguration and system-wide constant values
  private int mSlop;
  private int mMinFlingVelocity;
  private int mMaxFlingVelocity;
  private long mAnimationTime;

  // Fixed properties
  private CardView mCardView;
  private Card mToken;
  private DismissCallbacks mCallbacks;
  private int mViewWidth = 1; // 1 and not 0 to prevent divide by zero

  // Transient properties
  private float mDownX;
  private boolean mSwiping;
  private VelocityTracker mVelocityTracker;
  private float mTranslationX;

  /**
   * If canDismiss returns false on ACTION_DOWN, no VelocityTracker is created, so MOVE and UP are
   * ignored and the card cannot be swiped at all.
   */
  public interface DismissCallbacks {
    /**
     * Called to determine whether the view can be dismissed.
     */
    boolean canDismiss(Card card);

    /**
     * Called when the Card has been successfully dismissed.
     */
    void onDismiss(CardView cardView, Card card);

    /**
     * Called when the Card has been successfully accepted
     */
    void onAccept(CardView cardView, Card card);

  }

  private boolean mPaused;

  /**
   * Constructs a new swipe-to-dismiss touch listener for the given card view.
   *
   * @param cardView The View to make dismissable.
   * @param token The Card shown by the view.
   * @param callbacks The callback to trigger when the user has indicated that she would like to
   * dismiss this view.
   */
  public SwipeDismissViewTouchListener(CardView cardView, Card token,
      DismissCallbacks callbacks) {
    ViewConfiguration vc = ViewConfiguration.get(cardView.getContext());
    mSlop = vc.getScaledTouchSlop();
    mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    mAnimationTime =
        cardView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    mCardView = cardView;
    mToken = token;
    mCallbacks = callbacks;
  }

  /**
   * Enables or disables (pauses or resumes) watching for user touch interactions.
   *
   * @param enabled Whether or not to watch for user touch interactions.
   */
  public void setEnabled(boolean enabled) {
    mPaused = !enabled;
  }

  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    // Shifts the event's local x by the current drag offset, so the card's own onTouchEvent sees
    // coordinates as if it were not translated.
    motionEvent.offsetLocation(mTranslationX, 0);

    // getWidth() is 0 before layout, so keep re-reading until a real width appears; the
    // placeholder 1 keeps the divisions below from dividing by zero.
    if (mViewWidth < 2) {
      mViewWidth = mCardView.getWidth();
    }

    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        if (mPaused) {
          return false;
        }

        // Remember where we started
        mDownX = motionEvent.getRawX();
        if (mCallbacks.canDismiss(mToken)) {
          mVelocityTracker = VelocityTracker.obtain();
          mVelocityTracker.addMovement(motionEvent);
        }
        // The card still gets the DOWN so presses and clicks work; returning true keeps later
        // events coming to this listener.
        view.onTouchEvent(motionEvent);
        return true;
      }

      case MotionEvent.ACTION_UP: {
        if (mVelocityTracker == null) {
          break;
        }

        float deltaX = motionEvent.getRawX() - mDownX;
        mVelocityTracker.addMovement(motionEvent);
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // Distance rule: more than half the width dismisses. Integer division, e.g. width 601
        // gives 300, so a 301 px drag dismisses.
        if (Math.abs(deltaX) > mViewWidth / 2) {
          dismiss = true;
          dismissRight = deltaX > 0;
        } else if (mMinFlingVelocity <= absVelocityX
            && absVelocityX <= mMaxFlingVelocity
            && absVelocityY < absVelocityX) {
          // dismiss only if flinging in the same direction as dragging
          dismiss = (velocityX < 0) == (deltaX < 0);
          // On a fling, the side follows the velocity sign, not the drag distance.
          dismissRight = mVelocityTracker.getXVelocity() > 0;
        }
        if (dismiss) {
          // dismiss
          mCardView.animate()
              .translationX(dismissRight ? mViewWidth : -mViewWidth)
              .alpha(0)
              .setDuration(mAnimationTime)
              .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                  if (mDownX > deltaX) {
                    performDismiss(false);
                  } else {
                    performDismiss(true);
                  }
                }
              });
        } else {
          // cancel
          mCardView.animate()
              .translationX(0)
              .alpha(1)
              .setDuration(mAnimationTime)
              .setListener(null);
        }
        // Clear the gesture state now; the dismiss animation keeps running after this returns.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mTranslationX = 0;
        mSwiping = false;
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        if (mVelocityTracker == null || mPaused) {
          break;
        }

        mVelocityTracker.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - mDownX;
        // Swiping starts only past the touch slop, so taps and small jitters are not treated as
        // drags.
        if (Math.abs(deltaX) > mSlop) {
          mSwiping = true;
          // Stops the parent, for example a scrolling list, from taking over the gesture.
          mCardView.getParent().requestDisallowInterceptTouchEvent(true);

          // Cancel the card view's own touch handling
          MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
          // Sends the card a CANCEL so a press already under way does not become a click.
          cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
              (motionEvent.getActionIndex()
                  << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
          mCardView.onTouchEvent(cancelEvent);
          cancelEvent.recycle();
        }

        if (mSwiping) {
          mTranslationX = deltaX;
          mCardView.setTranslationX(deltaX);
          // Fades as the drag grows: width 600 and drag 150 gives alpha 0.5, and any drag of 300
          // or more gives 0.
          mCardView.setAlpha(Math.max(0f, Math.min(1f,
              1f - 2f * Math.abs(deltaX) / mViewWidth)));
          return true;
        }
        break;
      }
    }
    return false;
  }

  /**
   * Runs after the slide-out: shrinks the card's height, then reports accept or dismiss and puts
   * the view back to full size and opacity.
   */
  private void performDismiss(final boolean accept) {
    // Collapse the card's height, then fire the callback and restore the view.
    // This triggers layout on each animation frame.

    final ViewGroup.LayoutParams lp = mCardView.getLayoutParams();
    final int originalHeight = mCardView.getHeight();

    // Height goes from the measured height down to 1 px, one layout pass per frame.
    ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);

    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        // The callback runs before the reset below, so it sees the card still collapsed.
        if (accept) {
          mCallbacks.onAccept(mCardView, mToken);
        } else {
          mCallbacks.onDismiss(mCardView, mToken);
        }

        // Reset view presentation
        mCardView.setAlpha(1f);
        mCardView.setTranslationX(0);
        // The original height is restored so the same view can be shown again at full size.
        lp.height = originalHeight;
        mCardView.setLayoutParams(lp);
      }
    });

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        lp.height = (Integer) valueAnimator.getAnimatedValue();
        mCardView.setLayoutParams(lp);
      }
    });

    animator.start();
  }
}
