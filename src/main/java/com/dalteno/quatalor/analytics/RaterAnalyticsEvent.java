/*
 * Names the rating flow's steps, from recorded launches and events to the prompt, the user's
 * answer and the store.
 */
package com.dalteno.quatalor.analytics;

/**
 * Constant order fixes each ordinal(); add new events at the end.
 */
public enum RaterAnalyticsEvent {
  RECORD_SIGNIFICANT_EVENT,
  RECORD_APP_LAUNCH,
  CHECK_CONDITIONS_FOR_PROMPT,
  PROMPT_TO_RATE,
  RATE_ANSWER_YES,
  RATE_ANSWER_NO,
  RATE_ANSWER_LATER,
  RATE_ON_APP_STORE,
}
