/*
 * Callbacks a fragment implements to be told when it pauses or resumes.
 */
package net.evvotec.app.dltvelearning

interface FragmentLifecycle {
    fun onPauseFragment()
    fun onResumeFragment()
}
