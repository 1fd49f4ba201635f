/*
 * Hands out the FirebaseAnalytics instance for a given context through
 * FirebaseAnalytics.getInstance.
 */
package app.di

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsProvider {
    fun getAnalytics(appContext: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
}
