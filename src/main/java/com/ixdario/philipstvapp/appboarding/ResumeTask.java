/*
 * Delayed error recovery for a card view: it resumes the current video, and does nothing if the
 * video was released in the meantime.
 */
package com.ixdario.philipstvapp.appboarding;

final class ResumeTask implements Runnable {

	final AppBoardingCardView	cardView;
	
	ResumeTask(final AppBoardingCardView cardView) {
		
		this.cardView       = cardView;
	}
	
	public final void run() {
		
		if (this.cardView.videoView != null) {
			
			this.cardView.videoView.resume();
        }
	}
}
