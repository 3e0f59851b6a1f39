package app.experiment;

import android.content.Context;

import com.google.firebase.abt.AbtException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import com.google.firebase.inject.Provider;

/**
 * An instance class that manages experiments: it gets and clears experiments, and adds new
 * experiments.
 */
public class ExperimentManager {
  private final Provider<AnalyticsConnector> analyticsProvider;
  private final String originName;
  /**
   * Stays null until the first getMaxUserProperties call, then is kept for the life of this
   * manager, so the connector is asked only once.
   */
  private Integer maxUserProperties; // Lazily initialized.

  public ExperimentManager(
      Context context,
      Provider<AnalyticsConnector> analyticsProvider,
      String originName) {
    this.analyticsProvider = analyticsProvider;
    this.originName = originName;
    this.maxUserProperties = null;
  }

  /**
   * Set a user property.
   *
   * @param userProperty the property to be set
   */
  private void setUserProperty(ConditionalUserProperty userProperty)  {
    analyticsProvider.get().setConditionalUserProperty(userProperty);
  }

  /**
   * Pushes experiments to user properties.
   *
   * <p> While the maximum number of user properties is reached, the oldest one is cleared before
   * the next experiment is pushed.
   */
  private void pushExperiments(List<Experiment> experiments) {
    // The head of the deque is evicted first, so eviction order follows the order
    // getUserProperties returned.
    Deque<ConditionalUserProperty> userProperties = new ArrayDeque<>(getUserProperties());
    int maxUserProperties = getMaxUserProperties();

    for (Experiment experiment : experiments) {
      // Clears from the head until there is room, so after the offer the deque never holds more
      // than maxUserProperties. Example: limit 3 with 3 present, pushing 2 experiments clears the
      // first two existing properties.
      while (userProperties.size() >= maxUserProperties) {
        // Clear the oldest experiment
        clearUserProperty(userProperties.pollFirst().name);
      }

      ConditionalUserProperty userProperty = experiment.toConditionalUserProperty(originName);
      setUserProperty(userProperty);
      // Counts the pushed property against the limit for later pushes in this same loop, which can
      // then evict it.
      userProperties.offer(userProperty);
    }
  }


  /**
   * Takes a list of string maps (experiments serialized as maps), and returns {@link List<Experiment>}
   * instances corresponding to those maps.
   */
  private static List<Experiment> toExperiments(List<Map<String, String>>
      experimentsMaps) throws AbtException {
    List<Experiment> experiments = new ArrayList<>();
    // An AbtException from any one map aborts the whole conversion, so setExperiments applies
    // nothing.
    for (Map<String, String> experimentMap : experimentsMaps) {
      experiments.add(Experiment.fromMap(experimentMap));
    }
    return experiments;
  }

  /** Gets all user properties set for this origin through the analytics connector. */
  private List<ConditionalUserProperty> getUserProperties()  {
    return analyticsProvider.get().getConditionalUserProperties(originName, /*propertyNamePrefix=*/ "");
  }

  /**
   * Excludes experiments already in Firebase from the list of new experiments.
   *
   * @param newExperiments the list of new experiments from which we filter the ones that are
   * already in Firebase
   * @param userProperties the set of experiments that are already in Firebase
   * @return The list of new experiments, with the ones already in Firebase removed.
   */
  private ArrayList<Experiment> excludeExperiments(
      List<Experiment> newExperiments, Set<String> userProperties) {

    ArrayList<Experiment> experimentsToAdd = new ArrayList<>();
    for (Experiment e : newExperiments) {
      // Matches experiment ids against property names; an experiment already set is not pushed
      // again.
      if (!userProperties.contains(e.getExperimentId())) {
        experimentsToAdd.add(e);
      }
    }
    return experimentsToAdd;
  }

  /**
   * Excludes user properties that are no longer in use.
   *
   * @param userProperties The list of user properties
   * @param experimentKeys The keys of the experiments
   * @return The list of user properties not in use
   */
  private ArrayList<ConditionalUserProperty> excludeUserProperties(
      List<ConditionalUserProperty> userProperties, Set<String> experimentKeys) {

    ArrayList<ConditionalUserProperty> propertiesToClear = new ArrayList<>();
    for (ConditionalUserProperty up : userProperties) {
      // A property whose name matches no new experiment id is returned for clearing.
      if (! experimentKeys.contains(up.name)) {
        propertiesToClear.add(up);
      }
    }
    return propertiesToClear;
  }

  /**
   * Gets the maximum number of user properties from the {@link AnalyticsConnector}.
   *
   * <p> This method lazily initializes the member variable so that we only have to ask for it
   * once.
   */
  private int getMaxUserProperties() {
    if (maxUserProperties == null) {
      maxUserProperties = analyticsProvider.get().getMaxUserProperties(originName);
    }
    return maxUserProperties;
  }

  /**
   * Indicates to analytics SDK that the given experiment is no longer active.
   *
   * @param experimentName The name of the experiment
   */
  private void clearUserProperty(String experimentName) {
    analyticsProvider.get().clearConditionalUserProperty(experimentName, null, null);
  }

  /**
   * Indicates to analytics that the given user properties are no longer active.
   */
  private void clearUserProperties(Collection<ConditionalUserProperty> userProperties) {
    for (ConditionalUserProperty up: userProperties) {
      clearUserProperty(up.name);
    }
  }

  /**
   * Applies the new experiments to the analytics {@link AnalyticsConnector}.
   *
   * @param experiments The new experiments
   */
  private void applyExperiments(List<Experiment> experiments) throws AbtException {
    // An empty list clears every property of this origin.
    if (experiments.isEmpty()) {
      clearExperiments();
      return;
    }

    Set<String> experimentKeys = new HashSet<>();
    for (Experiment e : experiments) {
      experimentKeys.add(e.getExperimentId());
    }
    // Read before clearing; pushExperiments reads the properties again after the clear, so only
    // the kept ones count against the limit.
    List<ConditionalUserProperty> userProperties = getUserProperties();
    Set<String> userPropertyNames = new HashSet<>();
    for (ConditionalUserProperty userProperty: userProperties) {
      userPropertyNames.add(userProperty.name);
    }

    // Stale properties are cleared before pushing to free room. Example: limit 2, existing {A, B},
    // new {B, C}: A is cleared, B is kept, and C is pushed without evicting B.
    clearUserProperties(excludeUserProperties(userProperties, experimentKeys));
    pushExperiments(excludeExperiments(experiments, userPropertyNames));
  }

  /**
   * Checks whether analytics is available. Throw an {@link AbtException} if it isn't.
   *
   */
  private void checkAnalyticsAvailable() throws AbtException {
    if (analyticsProvider.get() == null) {
      throw new AbtException(
          "The Analytics SDK is not available. Please check that the Analytics SDK is included in"
              + " your app dependencies.");
    }
  }


  /**
   * Clears all experiments of this origin from Analytics.
   */
  public void clearExperiments() throws AbtException {
    checkAnalyticsAvailable();
    clearUserProperties(getUserProperties());
  }

  /**
   * Sets experiments.
   *
   * @param replacementExperiments The new experiments to replace old ones.
   */
  public void setExperiments(List<Map<String, String>> replacementExperiments) throws AbtException {
    // Availability is checked before the null check, so a missing SDK reports AbtException even
    // for a null list.
    checkAnalyticsAvailable();

    if (replacementExperiments == null) {
      throw new IllegalArgumentException("The replacementExperiments list is null.");
    }

    // The whole list is converted before analytics is changed.
    applyExperiments(toExperiments(replacementExperiments));
  }
}
