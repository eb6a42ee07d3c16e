/*
 * Reacts to rating changes on DCRCActivity: a score strictly between 0 and 5 shows the comment
 * layout, while 0 or 5 hides it and submits at once.
 */
package com.sobot.chat.activity;

import android.view.View;
import android.widget.RatingBar;

class DCRCRatingListener implements RatingBar.OnRatingBarChangeListener {
		final DCRCActivity activity;

		DCRCRatingListener(DCRCActivity activity) {
			this.activity = activity;
		}

	@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			activity.score = activity.ratingBar.getRating();
			if (0 < activity.score && activity.score < 5) {
				activity.commentLayout.setVisibility(View.VISIBLE);
			} else {
				activity.commentLayout.setVisibility(View.GONE);
				// For example, 5 stars submits the score as "5.0" with empty strings and 0, so no
				// comment is sent.
				activity.submitEvaluation("1", activity.score + "", "", "", 0);
			}
		}
	}
