package app.factory

import android.content.Context

/**
 * An experiment as ExperimentFactory builds it: its context, its name and its limit.
 */
class Experiment(val context: Context, val name: String, val limit: Int)
