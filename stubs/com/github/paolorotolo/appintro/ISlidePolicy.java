// Stand-in for AppIntro's ISlidePolicy (the androidx line of the library is not served here).
package com.github.paolorotolo.appintro;

/** A slide that may hold the user back until it is satisfied. */
public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
