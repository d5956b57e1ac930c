// Stand-in for Play's ReviewInfo (com.google.android.play:review), which no registry reachable here
// serves: leave to show the review card once. See the README.
package com.google.android.play.core.review;

public class ReviewInfo {
}
