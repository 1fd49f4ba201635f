/*
 * Implementations decide what, if anything, showPromptIfEligible checks before prompting.
 */
package frontend

/** Shows the rating prompt. */
interface RatingFrontend {
    fun showPromptIfEligible()
    fun showPrompt()
}
