package com.zennomex.addmusic.customviews;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down in a TextView: startCount first, then each second the next lower number down to 1,
 * each played with the given animation. Then it hides the view and tells its listener once.
 */
public class CountDownAnimation {

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private final TextView mTextView;
    private final Handler mHandler = new Handler();
    private Animation mAnimation;
    private int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (mCurrentCount > 0) {
                mTextView.setText(String.valueOf(mCurrentCount));
                mTextView.startAnimation(mAnimation);
                mCurrentCount--;
                mHandler.postDelayed(this, 1000);
            } else {
                mTextView.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
    }

    public void start() {
        mHandler.removeCallbacks(mCountDown);
        mCurrentCount = mStartCount;
        mTextView.setVisibility(View.VISIBLE);
        mCountDown.run();
    }

    /**
     * Stops the count; the listener is not called.
     */
    public void cancel() {
        mHandler.removeCallbacks(mCountDown);
        mTextView.clearAnimation();
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }
}
