/*
 * Interface that hands a Runnable to some thread through post.
 */
package com.galsadex.emergency;

public interface PostExecutionThread {
   void post(Runnable runnable);
}
