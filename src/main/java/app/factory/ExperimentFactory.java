/*
 * Builds Experiment objects from a context, a name and a limit supplied by providers; get reads
 * all three providers afresh on each call.
 */
package app.factory;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class ExperimentFactory implements Factory<Experiment> {
  private final Provider<Context> contextProvider;

  private final Provider<String> nameProvider;

  private final Provider<Integer> limitProvider;

  public ExperimentFactory(
      Provider<Context> contextProvider,
      Provider<String> nameProvider,
      Provider<Integer> limitProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.limitProvider = limitProvider;
  }

  @Override
  public Experiment get() {
    // The Integer from limitProvider is unboxed to int here, so a null limit throws
    // NullPointerException.
    return newExperiment(contextProvider.get(), nameProvider.get(), limitProvider.get());
  }

  public static ExperimentFactory create(
      Provider<Context> contextProvider,
      Provider<String> nameProvider,
      Provider<Integer> limitProvider) {
    return new ExperimentFactory(contextProvider, nameProvider, limitProvider);
  }

  /**
   * Lets callers build an Experiment directly without going through the providers.
   */
  public static Experiment newExperiment(Context context, String name, int limit) {
    return new Experiment(context, name, limit);
  }
}
